/*
 * Reports a processing status for a batch to the cloud. It builds a ZipFileNotifyRequest from the
 * device serial in ScBaseConfig, the parsed batch id and the status. It then logs the request,
 * posts it through uploadZipFileNotify and routes the result to actionSuccess or actionError.
 * NotifyCloudZipFileTask wraps the call as a suspend CoroutineScope block and takes its arguments
 * in a different order from this function.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.request.ZipFileNotifyRequest
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

/**
 * 功能描述：
 * 通知云端压缩包的处理状态
 * */
internal suspend fun notifyCloudZipFile(
    actionError: (ErrorInfo) -> Unit,
    batchDeviceId: String,
    status: Int,
    actionSuccess: () -> Unit
) {
    try {
        val requestBody = ZipFileNotifyRequest().apply {
            this.deviceSn = ScBaseConfig.sn
            // Integer text is taken exactly; decimal text such as "12.0" gives 12. Non-numeric
            // text throws NumberFormatException, which the catch passes to actionError.
            this.batchDeviceId = batchDeviceId.toLongOrNull() ?: batchDeviceId.toDouble().toLong()
            this.status = status
        }
        SLogUtils.i("uploadZipFile requestBody >> :$requestBody")
        CommonHttpService.client.uploadZipFileNotify(requestBody).run {
            if (code == 200) {
                // Success is signalled only when the 200 response also carries a body; a null body
                // calls neither callback.
                httpBody?.let { actionSuccess() }
            } else {
                actionError(
                    ErrorInfo(
                        getOrEmpty(msg),
                        code
                    )
                )
            }
        }
    } catch (throwable: Exception) {
        // A batchDeviceId that fails to parse also ends up here and reaches actionError before any
        // request is sent.
        throwable.dealWithThrowable(actionError)
        throwable.printStackTrace()
    }
}

/** [notifyCloudZipFile] as a coroutine block for CommonHttpService. */
internal fun NotifyCloudZipFileTask(
    batchDeviceId: String,
    status: Int,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
): suspend CoroutineScope.() -> Unit = { notifyCloudZipFile(actionError, batchDeviceId, status, actionSuccess) }
