/*
 * Uploads a batch of LogsInfo entries, tagged with the device serial from ScBaseConfig, and
 * reports the outcome through the success or error callback. Both the response path and the
 * exception path switch to Dispatchers.Main before calling back. UploadDeviceLogTask wraps the
 * call as a deferred coroutine block and swaps its callback order to match the other upload tasks.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.request.UploadLogRequest
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.bean.info.LogsInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * 发送设备日志
 */
suspend fun uploadDeviceLog(
    logs: List<LogsInfo>,
    actionSuccess: () -> Unit,
    actionError: (ErrorInfo) -> Unit
) {
    try {
        // The serial is read each time the request is built.
        val bean = UploadLogRequest(
            ScBaseConfig.sn,
            logs
        )
        val response = CommonHttpService.client.deviceLog(bean)
        withContext(Dispatchers.Main) {
            response.run {
                // Only code 200 counts as success; any other code is handed to actionError
                // together with the response message.
                if (code == 200) {
                    actionSuccess()
                } else {
                    actionError(ErrorInfo(msg.getOrEmpty(), code))
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { //UI线程处理结果
            dealWithThrowable(e, actionError)
        }
        logE("请检查服务器地址是否配置")
    }
}

/** [uploadDeviceLog] as a coroutine block for CommonHttpService. */
internal fun UploadDeviceLogTask(
    logs: List<LogsInfo>,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
): suspend CoroutineScope.() -> Unit = { uploadDeviceLog(logs, actionSuccess, actionError) }
