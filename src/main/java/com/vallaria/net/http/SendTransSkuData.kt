/*
 * Sends a prebuilt SkuInfoRequest to the server as given and maps the reply to the success or
 * error callback. Both callbacks run on the calling coroutine's dispatcher, not the main one.
 * UploadTransSkuDataTask only defers the call as a coroutine block.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.request.SkuInfoRequest
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

/**
 * 出货数据发送
 */
suspend fun uploadTransSkuData(
    data: SkuInfoRequest,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
) {
    try {
        val response = CommonHttpService.client.uploadTransSkuData(data)
        response.run {
            // A non-200 code is not thrown; it becomes an ErrorInfo carrying the response message
            // and code.
            if (code == 200) {
                actionSuccess()
            } else {
                actionError(ErrorInfo(msg.getOrEmpty(), code))
            }
        }
    } catch (e: Exception) {
        dealWithThrowable(e,actionError)
    }
}

/** [uploadTransSkuData] as a coroutine block for CommonHttpService. */
internal fun UploadTransSkuDataTask(
    data: SkuInfoRequest,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
): suspend CoroutineScope.() -> Unit = { uploadTransSkuData(data, actionError, actionSuccess) }
