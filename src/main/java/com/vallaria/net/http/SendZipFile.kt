/*
 * Sends zip file metadata (key, MD5 and size), stamped with the device serial and the current time
 * in milliseconds. The request is logged before sending, and the response decides which callback
 * runs on the caller's dispatcher. UploadZipFileTask turns a null key or MD5 into an empty string,
 * while fileSize is passed through unchecked.
 */
package com.vallaria.net.http

import com.vallaria.ui.bean.request.ZipFileRequest
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

/**
 * 发送runZip文件
 */
suspend fun uploadZipFile(
    fileKey: String,
    fileMd5: String,
    fileSize: Long,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
) {
    try {
        val requestBody = ZipFileRequest(
            ScBaseConfig.sn,
            fileKey,
            fileMd5,
            fileSize,
            System.currentTimeMillis()
        )
        SLogUtils.i("uploadZipFile requestBody >> :$requestBody")
        val response = CommonHttpService.client.uploadZipFile(requestBody)
        response.run {
            // With code 200 but a null httpBody, neither actionSuccess nor actionError is called,
            // so the caller gets no callback at all.
            if (code == 200) {
                // success only counts when the response carries a body
                httpBody?.let {
                    actionSuccess()
                }
            } else {
                actionError(ErrorInfo(msg.getOrEmpty(), code))
            }
        }
    } catch (e: Exception) {
        dealWithThrowable(e,actionError)
    }
}

/** [uploadZipFile] as a coroutine block for CommonHttpService. */
internal fun UploadZipFileTask(
    fileKey: String?,
    fileMd5: String?,
    fileSize: Long,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: () -> Unit
): suspend CoroutineScope.() -> Unit =
    { uploadZipFile(fileKey.orEmpty(), fileMd5.orEmpty(), fileSize, actionError, actionSuccess) }
