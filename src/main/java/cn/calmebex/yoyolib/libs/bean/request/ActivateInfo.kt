package cn.calmebex.yoyolib.libs.bean.request

/**
 * 激活信息: the activation code and the shop it is registered for.
 */
class ActivateInfo {
    var cdKey: String? = null
    var shopInfo: ShopBaseInfo? = null
}
