/*
 * Asks the server for this device's activation info and reports one outcome through the caller's
 * callbacks and the optional listener. A 200 reply hands its body and the whole response to
 * deviceInfoActivate. Other codes either build an activated DTO from locally stored keys, when
 * ScBaseConfig.isActivateStatusAi is set, or report an ErrorInfo. Any exception is passed to
 * toOfflineDeviceInfo, which picks an error or a locally built success by its commonCode.
 * DeviceInfoTask wraps the call as a coroutine block and takes actionError before actionSuccess,
 * the reverse of this function's order.
 */
package com.vallaria.net.http

import android.util.Log
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener
import cn.calmebex.yoyolib.utils.getAiKey
import cn.calmebex.yoyolib.utils.getCdKey
import cn.calmebex.yoyolib.utils.getWsUrl
import cn.calmebex.yoyolib.utils.toOfflineDeviceInfo
import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.request.getActivityRequest
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.orEmpty
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.toRequestBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope

/**
 * The request runs in the caller's coroutine context, but every callback and listener event here
 * is sent inside withContext(Dispatchers.Main), so callbacks may touch the UI.
 */
suspend fun activateDeviceInfo(
    iYoYoAiListener: IYoYoAiListener?,
    actionSuccess: (ActivateInfoDto) -> Unit,
    actionError: (ErrorInfo) -> Unit
) {
    try {
        // The request body is rebuilt from getActivityRequest on every call, so nothing is cached
        // between activations.
        val body = getActivityRequest().toRequestBody()
        val response = CommonHttpService.client.deviceInfo(body)
        // Only code 200 reaches deviceInfoActivate; every other code takes one of the two
        // branches below.
        if (response.code == 200) {
            // The body is passed on unchecked, together with the response, so any handling of an
            // empty body is left to deviceInfoActivate.
            val activateInfoDto = response.httpBody
            withContext(Dispatchers.Main) {
                deviceInfoActivate(
                    activateInfoDto,
                    iYoYoAiListener,
                    actionSuccess,
                    response
                )
            }
        } else {
            // With this flag set, a failed reply still counts as activated. For example, a 500
            // reply yields active_status 2 and a Success event.
            if (ScBaseConfig.isActivateStatusAi) {
                withContext(Dispatchers.Main) {
                    // The DTO takes its keys and socket URL from local storage, not from the
                    // server. The same DTO is built in the offline fallback below.
                    val activateInfoDto = ActivateInfoDto().apply {
                        active_status = 2
                        cd_key = getCdKey()
                        ai_key = getAiKey()
                        ws_url = getWsUrl()
                    }

                    // actionSuccess runs before the listener event, so the caller has the DTO
                    // before the listener hears Success.
                    actionSuccess.invoke(activateInfoDto)
                    iYoYoAiListener?.onEventActive(
                        Reply<Any>(
                            ReplyCode.Success,
                            "Success"
                        )
                    )
                }
            } else {

                "未激活：msg ==== ${response.msg.orEmpty}  code === ${response.code}".logE()

                // The server message, or an empty string via orEmpty, is kept with the HTTP code.
                // For example, a 403 reply reports code 403.
                val errorInfo = ErrorInfo(
                    response.msg.orEmpty,
                    response.code
                )
                withContext(Dispatchers.Main) {
                    actionError.invoke(errorInfo)
                    iYoYoAiListener?.onEventActive(
                        Reply(
                            ReplyCode.ErrNotActivate,
                            "ErrNotActivate",
                            errorInfo
                        )
                    )
                }
            }
        }
    } catch (e: Exception) {
        // The try covers the request, deviceInfoActivate and the callbacks, so an exception thrown
        // by a callback also ends up in this offline path and can fire callbacks a second time.
        withContext(Dispatchers.Main) {
            Log.getStackTraceString(e).logE()
            // Fall back to the offline activation state
            e.toOfflineDeviceInfo { s, commonCode ->
                when (commonCode) {
                    // not activated
                    1 -> {
                        "未激活：msg ==== ${e.message.orEmpty}".logE()
                        // Int.invalid() stands in for the code because no HTTP response exists on
                        // this path.
                        val errorInfo = ErrorInfo(
                            "未激活",
                            Int.invalid()
                        )
                        // The error callback runs first, then the stack trace is logged through
                        // SLogUtils, then the listener is told.
                        actionError.invoke(errorInfo)
                        SLogUtils.e(Log.getStackTraceString(e))
                        iYoYoAiListener?.onEventActive(
                            Reply(
                                ReplyCode.ErrNotActivate,
                                "未激活",
                                errorInfo
                            )
                        )
                    }

                    // activation expired
                    4 -> {
                        "激活状态过期：msg ==== ${e.message.orEmpty}".logE()
                        // This mirrors the not-activated branch, but it reports
                        // ErrActivateStatusExpire, so listeners can tell an expired activation
                        // from a missing one.
                        val errorInfo = ErrorInfo(
                            "激活状态过期",
                            Int.invalid()
                        )
                        actionError.invoke(errorInfo)
                        SLogUtils.e(Log.getStackTraceString(e))
                        iYoYoAiListener?.onEventActive(
                            Reply(
                                ReplyCode.ErrActivateStatusExpire,
                                "激活状态过期",
                                errorInfo
                            )
                        )
                    }

                    else -> {
                        // Any commonCode other than 1 or 4 counts as a valid offline activation
                        // and produces the same locally built DTO as the flag branch.
                        val activateInfoDto = ActivateInfoDto().apply {
                            active_status = 2
                            cd_key = getCdKey()
                            ai_key = getAiKey()
                            ws_url = getWsUrl()
                        }

                        actionSuccess.invoke(activateInfoDto)
                        // Unlike the flag branch, this Success reply carries an empty string as
                        // its data.
                        iYoYoAiListener?.onEventActive(
                            Reply(
                                ReplyCode.Success,
                                "Success",
                                String.empty()
                            )
                        )
                    }
                }
            }
        }
    }
}

/** [activateDeviceInfo] as a coroutine block for CommonHttpService. */
internal fun DeviceInfoTask(
    iYoYoAiListener: IYoYoAiListener?,
    actionError: (ErrorInfo) -> Unit,
    actionSuccess: (ActivateInfoDto) -> Unit
): suspend CoroutineScope.() -> Unit = { activateDeviceInfo(iYoYoAiListener, actionSuccess, actionError) }
