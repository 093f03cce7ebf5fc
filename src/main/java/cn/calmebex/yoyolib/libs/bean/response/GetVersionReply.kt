package cn.calmebex.yoyolib.libs.bean.response

/**
 * 版本信息: SDK, map rule (matching), recognition engine (identify), camera and machine versions.
 */
class GetVersionReply {
    var sdkVersion: String? = null
    var matchingVersion: String? = null
    var identifyVersion: String? = null
    var cameraVersion: String? = null
    var machineVersion: String? = null
}
