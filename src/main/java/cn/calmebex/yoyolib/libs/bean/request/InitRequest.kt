package cn.calmebex.yoyolib.libs.bean.request

/**
 * 初始化请求: the vendor's code and key.
 */
class InitRequest {
    var code: String? = null
    var key: String? = null
}
