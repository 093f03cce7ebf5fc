/*
 * Fetches the second upload configuration and reports the outcome through two nullable callbacks,
 * invoked with safe calls so either may be omitted. On code 200 it records the token in
 * Constant.confIcon and in SharedRecordUtil, and the domain in Constant.uploadDomainV2, before
 * calling actionSuccess. A non-200 code yields an ErrorInfo from the reply message and code, and
 * exceptions go to dealWithThrowable.
 */
package com.vallaria.net.http

import com.yanzhenjie.andserver.util.DigestUtils
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import kotlinx.coroutines.CoroutineScope

suspend fun fetchQiNiuConfigV2(
    actionError: ((ErrorInfo) -> Unit)?,
    actionSuccess: (() -> Unit)?,
) {
    try {
        val response = CommonHttpService.client.getCloudQiNiuConfigV2()
        logI("七牛云V2 token : " + DigestUtils.md5DigestAsHex(response.httpBody?.token.getOrEmpty()))
        if (response.code == 200) {
            val body = response.httpBody ?: return
            // the token is both kept in memory and persisted locally
            Constant.confIcon = body.token.getOrEmpty()
            Constant.uploadDomainV2 = body.uploadDomain.getOrEmpty()
            SharedRecordUtil.getInstance().setLocalQiNiuConfigV2(body.token.getOrEmpty())
            // Invoked only after the three writes above, so the success handler already sees the
            // new values.
            actionSuccess?.invoke()
        } else {
            actionError?.invoke(ErrorInfo(response.msg.getOrEmpty(), response.code))
        }
    } catch (e: Exception) {
        e.dealWithThrowable(actionError)
    }
}

/** [fetchQiNiuConfigV2] as a coroutine block for CommonHttpService. */
internal fun GetQiNiuConfigV2Task(
    actionError: ((ErrorInfo) -> Unit)?,
    actionSuccess: (() -> Unit)?,
): suspend CoroutineScope.() -> Unit = { fetchQiNiuConfigV2(actionError, actionSuccess) }
