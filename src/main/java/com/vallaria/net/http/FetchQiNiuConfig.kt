/*
 * Requests the upload configuration from CommonHttpService.client and reports the outcome through
 * two callbacks. On code 200 it stores the upload domain in Constant and passes the token to
 * actionSuccess. Any other code becomes an ErrorInfo built from the reply message and code, and
 * thrown exceptions go to dealWithThrowable with the same error callback.
 */
package com.vallaria.net.http

import com.yanzhenjie.andserver.util.DigestUtils
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

suspend fun fetchQiNiuConfig(
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (String) -> Unit,
) {
    try {
        val response = CommonHttpService.client.getCloudQiNiuConfig()
        // Logs an MD5 hex digest of the token rather than the token itself.
        logI("七牛云 token : " + DigestUtils.md5DigestAsHex(response.httpBody?.token.getOrEmpty()))
        if (response.code == 200) {
            Constant.uploadDomain = response.httpBody?.uploadDomain.getOrEmpty()
            actionSuccess(response.httpBody?.token.getOrEmpty())
        } else {
            actionError(ErrorInfo(response.msg.getOrEmpty(), response.code))
        }
    } catch (e: Exception) {
        e.dealWithThrowable(actionError)
    }
}

/** [fetchQiNiuConfig] as a coroutine block for CommonHttpService. */
internal fun GetQiNiuConfigTask(
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (String) -> Unit,
): suspend CoroutineScope.() -> Unit = { fetchQiNiuConfig(actionError, actionSuccess) }
