/*
 * Uploads the device's version information through updateDeviceVersion as a JSON object. The
 * object holds a fixed SDK version literal and the values of getCommSoVersion and
 * getMapRuleSoVersion. Outside the SDK product line it also holds the app version. A 200 code is
 * only logged; any other code logs the message and calls actionError. Exceptions go to
 * dealWithThrowable, after which a hint about the server address is logged. UpdateVersionInfoTask
 * wraps the call as a suspend CoroutineScope block.
 */
package com.vallaria.net.http

import cn.calmebex.yoyolib.utils.getCommSoVersion
import cn.calmebex.yoyolib.utils.getMapRuleSoVersion
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.utils.ProductLine
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.dealWithThrowable
import com.vallaria.yoyonet.utils.toRequestBody
import org.json.JSONObject
import kotlinx.coroutines.CoroutineScope

/**
 *
 * 功能描述：上传服务器的版本信息
 * 思路：
 * 1. 获取版本信息
 * 2. 如果不是SDK产品线,则附加应用版本信息
 * 3. 上传版本信息
 * 4. 判断是否上传成功
 * 5. 上传成功则打印日志
 * 6. 上传失败则通过actionError返回错误信息
 *
 * */
internal suspend fun updateVersionInfo(actionError: (ErrorInfo) -> Unit) {
    try {
        val versionObject = JSONObject()
        // This value is a fixed literal, not a runtime lookup.
        versionObject.put("sdk_version", "3.6.0.5")
        versionObject.put("ai_version", getCommSoVersion())
        versionObject.put("matching_rules_version", getMapRuleSoVersion())
        if (ScBaseConfig.getProductType() != ProductLine.SDK.line){
            versionObject.put("app_version", ScBaseConfig.getAppVersion())
            // Both keys carry the same value from ScBaseConfig.getAppVersion().
            versionObject.put("front_main_program_version", ScBaseConfig.getAppVersion())
        }
        val versionString=versionObject.toString()
        val body= versionString.toRequestBody()
        CommonHttpService.client.updateDeviceVersion(body).run {
            if (code == 200){
                "版本信息上传成功".logI()
            }else{
                "版本信息上传：${msg}".logE()
                actionError(ErrorInfo(getOrEmpty(msg), code))
            }
        }
    }catch (throwable: Exception){
        throwable.dealWithThrowable(actionError)
        "请检查服务器地址是否配置".logE()
    }
}

/** [updateVersionInfo] as a coroutine block for CommonHttpService. */
internal fun UpdateVersionInfoTask(actionError: (ErrorInfo) -> Unit): suspend CoroutineScope.() -> Unit =
    { updateVersionInfo(actionError) }
