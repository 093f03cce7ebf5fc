/*
 * Holds a single ShopBaseInfo, left null until a caller sets it.
 */
package cn.calmebex.yoyolib.libs.bean.request

/**
 * 编辑店铺信息请求
 */
class ShopInfoRequest {
    var shopInfo: ShopBaseInfo? = null
}
