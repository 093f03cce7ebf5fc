package com.vallaria.net.http

import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.http.ObjectHttpResponse

/**
 * 处理设备日志上传结果
 * */
internal suspend fun uploadDeviceLogResult(
    request: ObjectHttpResponse<Any>,
    actionSuccess: () -> Unit,
    actionError: (ErrorInfo) -> Unit
): ObjectHttpResponse<Any> {
    "上传完成:${request.code}".logI()
    if (request.code == 200) {
        // Only code 200 counts as success; any other code goes to actionError with its message.
        actionSuccess()
    } else {
        actionError(ErrorInfo(getOrEmpty(request.msg), request.code))
    }
    // The response is returned unchanged so callers can still inspect it.
    return request
}
