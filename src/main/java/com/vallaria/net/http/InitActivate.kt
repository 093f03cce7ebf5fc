/*
 * Sends an activation request built from an ActivateRequest and reports the result through an
 * HttpCallbackListener. A 200 reply with a body spreads its fields across the activation record,
 * YoyoFileUtils, the yoyolib key setters, ScBaseConfig and SharedRecordUtil, then signals success
 * and posts InitLoadResEvent. Any other code becomes an ErrParams failure. Exceptions are
 * converted by dealWithThrowable and reported on the main dispatcher.
 */
package com.vallaria.net.http

import cn.calmebex.yoyolib.libs.bean.request.ActivateRequest
import cn.calmebex.yoyolib.libs.bean.request.toActivatesRequestInfo
import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import cn.calmebex.yoyolib.utils.ScaleDataManager
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import cn.calmebex.yoyolib.utils.setAiKey
import cn.calmebex.yoyolib.utils.setCdKey
import cn.calmebex.yoyolib.utils.setWsUrl
import com.vallaria.ui.bean.dto.toSaveActivateInfo
import com.vallaria.yoyobase.event.postEvent
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.event.InitLoadResEvent
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import com.vallaria.yoyonet.utils.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

suspend fun initActivate(
    request: ActivateRequest,
    listener: HttpCallbackListener<String>,
) {
    try {
        // The request is mapped through toActivatesRequestInfo and serialized with toRequestBody
        // before createActive sends it.
        val response = CommonHttpService.client.createActive(toActivatesRequestInfo(request).toRequestBody())
        when (response.code) {
            200 -> {
                response.httpBody?.let {
                    val mGoodsVendor = ScaleDataManager.getInstance().code
                    it.toSaveActivateInfo(mGoodsVendor)
                    YoyoFileUtils.writeMemo(it.vendor_token ?: String.empty())
                    setAiKey(it.ai_key ?: "")
                    setCdKey(it.cd_key ?: "")
                    setWsUrl(it.ws_url ?: "")
                    // ScBaseConfig.token mirrors the cd_key value that was just passed to
                    // setCdKey.
                    ScBaseConfig.token = it.cd_key ?: String.empty()
                    ScBaseConfig.isActivateStatusAi = true

                    // A null or empty shop_code skips both writes, so the stored shop code and
                    // ScBaseConfig.shopCode keep their earlier values.
                    if (!it.shop_code.isNullOrEmpty()) {
                        SharedRecordUtil.getInstance().saveLocalShopCode(it.shop_code)
                        ScBaseConfig.shopCode = it.shop_code ?: ""
                    }

                    logI("激活成功")
                    // The success callback and the event are issued only after every value above
                    // has been stored.
                    listener.onEventActivitySuccess(Reply(ReplyCode.Success, "激活成功"))
                    postEvent(InitLoadResEvent())
                }
            }
            else -> {
                listener.onEventActivityFailure(
                    Reply(
                        ReplyCode.ErrParams,
                        response.msg,
                        ErrorInfo(response.msg.getOrEmpty(), response.code)
                    )
                )
            }
        }
        // Runs after either branch, so the reply message is logged on success and on failure
        // alike; the elvis return only skips logging when msg is null.
        logE(response.msg ?: return)
    } catch (e: Exception) {
        // failures are reported to the listener on the main thread
        withContext(Dispatchers.Main) {
            // The Reply uses the ErrorInfo message as its text and attaches the ErrorInfo itself,
            // in the same shape as the non-200 failure.
            e.dealWithThrowable { info ->
                listener.onEventActivityFailure(Reply(ReplyCode.ErrParams, info.message, info))
            }
        }
    }
}

/** [initActivate] as a coroutine block for CommonHttpService. */
internal fun InitActivateTask(
    request: ActivateRequest,
    listener: HttpCallbackListener<String>,
): suspend CoroutineScope.() -> Unit = { initActivate(request, listener) }
