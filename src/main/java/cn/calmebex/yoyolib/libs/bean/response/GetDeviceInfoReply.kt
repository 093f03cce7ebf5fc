package cn.calmebex.yoyolib.libs.bean.response

import cn.calmebex.yoyolib.libs.bean.request.ActivateInfo

/**
 * 设备信息: the shop code and the activation (code and shop) the cloud holds for this device.
 */
class GetDeviceInfoReply {
    var shopCode: String? = null
    var activateInfo: ActivateInfo? = null
}
