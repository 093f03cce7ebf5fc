/*
 * Logs the code of a finished device log upload and calls actionSuccess on 200, or actionError
 * with the message and code otherwise. It returns the same response unchanged so callers can pass
 * it on.
 */
package com.vallaria.net.http

import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.http.ObjectHttpResponse

/**
 * 处理设备日志上传结果
 * */
internal suspend fun uploadDeviceLogResult(
    response: ObjectHttpResponse<Any>,
    actionSuccess: () -> Unit,
    actionError: (ErrorInfo) -> Unit
): ObjectHttpResponse<Any> {
    "上传完成:${response.code}".logI()
    if (response.code == 200) {
        actionSuccess()
    } else {
        actionError(ErrorInfo(getOrEmpty(response.msg), response.code))
    }
    return response
}
