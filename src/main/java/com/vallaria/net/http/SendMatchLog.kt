/*
 * Posts match log text as a raw request body and reports the result through one of two callbacks,
 * called on whatever dispatcher runs the coroutine. UploadMatchLogTask turns a null log string
 * into an empty one before deferring the upload as a coroutine block.
 */
package com.vallaria.net.http

import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import com.vallaria.yoyonet.utils.toRequestBody
import kotlinx.coroutines.CoroutineScope

/**
 * 发送赛事日志
 */
suspend fun uploadMatchLog(
    logs: String,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
) {
    try {
        val data =  logs.getOrEmpty().toRequestBody()
        val response = CommonHttpService.client.uploadMatchLogBatch(data)
        response.run {
            if (code == 200) {
                actionSuccess()
            } else {
                actionError(ErrorInfo(msg.getOrEmpty(), code))
            }
        }
    } catch (e: Exception){
        // Any exception from building the body or making the call goes through dealWithThrowable
        // together with actionError.
        dealWithThrowable(e,actionError)
    }
}

/** [uploadMatchLog] as a coroutine block for CommonHttpService. */
internal fun UploadMatchLogTask(
    logs: String?,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
): suspend CoroutineScope.() -> Unit = { uploadMatchLog(logs.orEmpty(), actionError, actionSuccess) }
