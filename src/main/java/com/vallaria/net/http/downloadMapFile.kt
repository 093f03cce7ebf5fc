/*
 * Fetches the map file for a vendor key from CommonHttpService.client and reports the result
 * through the success or error callback. DownloadMapFileTask wraps the same call as a suspend
 * CoroutineScope block so it can be launched.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.dto.MapFileDto
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.ext.orEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

suspend fun downloadMapFile(
    vendorKey: String?,
    actionError: ((ErrorInfo) -> Unit),
    actionSuccess: ((MapFileDto) -> Unit)
) {
    try {
        // vendorKey passes through orEmpty, so the client call always receives a non-null String.
        val rsp = CommonHttpService.client.downloadMapFile(
            vendorKey.orEmpty
        )
        if (rsp.code == 200) {
            // A 200 reply with a null httpBody returns early, so neither callback runs.
            actionSuccess.invoke(rsp.httpBody ?: return)
        } else {
            actionError.invoke(ErrorInfo(rsp.msg.orEmpty, rsp.code))
        }
    } catch (e: Exception) {
        e.dealWithThrowable(actionError)
        logE("下载Map表下载失败："+e.message)
    }
}

/** [downloadMapFile] as a coroutine block for CommonHttpService. */
internal fun DownloadMapFileTask(
    vendorKey: String?,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (MapFileDto) -> Unit
): suspend CoroutineScope.() -> Unit = { downloadMapFile(vendorKey, actionError, actionSuccess) }
