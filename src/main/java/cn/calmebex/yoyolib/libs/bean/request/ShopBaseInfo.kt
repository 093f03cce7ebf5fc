package cn.calmebex.yoyolib.libs.bean.request

/**
 * 店铺信息: shop name, contact person and contact phone.
 */
class ShopBaseInfo {
    var name: String? = null
    var contact: String? = null
    var phone: String? = null
}
