/*
 * Applies the device-info reply to local activation state. Which branch runs depends on the
 * reply's active_status: active, expired, or anything else (not activated). The active branch
 * stores the keys and status and notifies both the listener and actionSuccess. The other two
 * branches also call actionSuccess and then clear the stored activation status. Callers therefore
 * have to read active_status themselves rather than treat actionSuccess as proof of activation. A
 * null dto returns null without touching any state or callback. Otherwise the same dto comes back,
 * with surplus_time filled in for time-limited codes.
 */
package com.vallaria.net.http

import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener
import cn.calmebex.yoyolib.utils.cleanActivateStatus
import cn.calmebex.yoyolib.utils.setAiKey
import cn.calmebex.yoyolib.utils.setCdKey
import cn.calmebex.yoyolib.utils.setStartAppTime
import cn.calmebex.yoyolib.utils.setWsUrl
import cn.calmebex.yoyolib.utils.updateActivateStatus
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.toSaveDeviceInfo
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ActivateStatus
import com.vallaria.yoyonet.http.ObjectHttpResponse
import java.text.SimpleDateFormat
import java.util.Locale

fun deviceInfoActivate(
    dto: ActivateInfoDto?,
    iYoYoAiListener: IYoYoAiListener?,
    actionSuccess: (ActivateInfoDto) -> Unit,
    response: ObjectHttpResponse<ActivateInfoDto>
): ActivateInfoDto? {

    //为空时直接返回
    val dto = dto ?: return null

    // Branches are tested in order, so any status that matches neither constant is treated as not
    // activated.
    when {
        //激活
        dto.active_status == ActivateStatus.CodeActive.status -> {
            // Only a positive expiry time marks a time-limited code. Codes without one skip the
            // countdown entirely.
            if (dto.expired_time.getOrDefault() > 0) {
                //有时间限制...
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                // The app start time is recorded only for time-limited codes.
                setStartAppTime(System.currentTimeMillis())
                //计算时间差值的结果.
                val timeInterval = dto.expired_time.getOrDefault() - System.currentTimeMillis()
                // surplus_time is clamped to zero, but the log below uses the unclamped value, so
                // an already passed expiry prints negative parts.
                dto.surplus_time = if (timeInterval < 0L) 0L else timeInterval
                // Example: 90061000 ms gives 90061 s, which is 1501 min and 1 s. That is 25 h and
                // 1 min, which is 1 day and 1 h, logged as 1天1小时1分1秒.
                val seconds = timeInterval / 1000
                val minutes = seconds / 60
                val second = seconds % 60
                val hours = minutes / 60
                val minute = minutes % 60
                val days = hours / 24
                val hour = hours % 24
                logE("当前激活码为测试码,过期时间为 : ${time.format(dto.expired_time)}, 有效期剩余 ：$days${'天'}${hour}${"小时"}${minute}${'分'}${second}${'秒'}")
            }
            // The device info is saved and the AI, CD and WS values are stored before the status
            // is updated. The listener hears about it before actionSuccess runs.
            dto.toSaveDeviceInfo()
            setAiKey(dto.ai_key.getOrEmpty())
            setCdKey(dto.cd_key.getOrEmpty())
            setWsUrl(dto.ws_url.getOrEmpty())
            SLogUtils.i("激活成功")
            updateActivateStatus(dto)
            iYoYoAiListener?.onEventActive(Reply<ActivateInfoDto>(ReplyCode.Success, "Success", dto))
            actionSuccess.invoke(dto)
        }
        //过期
        dto.active_status == ActivateStatus.CodeBeOverdue.status -> {
            """激活码过期，详情请联系示例公司""".shortToast()
            logE("接口获取成功，激活状态过期")
            iYoYoAiListener?.onEventActive(
                Reply<Any>(
                    ReplyCode.ErrActivateStatusExpire,
                    "激活状态过期，详情请联系示例公司"
                )
            )
            // actionSuccess runs before cleanActivateStatus, so the callback still sees the old
            // stored status.
            actionSuccess.invoke(dto)
            cleanActivateStatus()

        }

        //未激活
        else -> {
            // This branch also reports through actionSuccess, and again before the stored status
            // is cleared.
            actionSuccess.invoke(dto)
            // Logs the whole response serialized as JSON.
            logE("接口获取成功，未激活:${GsonUtils.getGson().toJson(response)}")
            iYoYoAiListener?.onEventActive(Reply<Any>(ReplyCode.ErrNotActivate, "未激活"))
            cleanActivateStatus()
        }
    }
    // Returns the same object it was given, possibly with surplus_time changed.
    return dto
}
