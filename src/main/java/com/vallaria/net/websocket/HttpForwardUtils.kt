/*
 * Forwards an HTTP request received from the cloud to the local web server and returns a JSON
 * reply envelope. forwardHttp serializes the request body and points the shared WxApiHttpService
 * at the local address. On either callback it puts a WebSocketRequest inside a WebRequestInfo and
 * passes that JSON to the caller's action.
 */
package com.vallaria.net.websocket

import cn.calmebex.yoyolib.libs.YoYoUtils
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.NetWorkUtil
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty

/** 收到云端的http请求转发到本地商品服务  并且把响应结果回传给云端*/
class HttpForwardUtils {

    /**
     * The nested object delays creating the instance until getInstance first reads it.
     */
    private object Holder {
        var instance = HttpForwardUtils()
    }

    companion object {
        //提供公有的单例入口
        fun getInstance(): HttpForwardUtils {
            return Holder.instance
        }
    }

    /**
     * @param info 云端转发的请求参数
     * @param action  响应结果
     */
    fun forwardHttp(uid: String, msgType: String, info: WebResponseInfo, action: ((text: String) -> Unit)) {
        SLogUtils.i("开始转发调用商品接口 ==== " + info.uri)
        // A missing body or null data sends an empty string instead of the JSON text "null".
        val body = if (info.body?.data != null) GsonUtils.getGson().toJson(info.body?.data) else String.empty()

        val sendInfo = WebRequestInfo()
        sendInfo.uid = uid
        sendInfo.msgType = msgType

        val bodyInfo = WebSocketRequest()
        bodyInfo.uri = info.uri //返回的和请求的一样
        bodyInfo.headers = mutableMapOf("Connection" to "keep-alive")

        val baseUrl = "http://${NetWorkUtil.getIPAddress()}:${YoYoUtils.getYoyoSdkConfig().getWebServerPort()}/"
        // The base URL is set on the shared service just before commonTrans, so each call goes to
        // the current local IP and configured port.
        WxApiHttpService.instance.updateUrl(baseUrl)
        WxApiHttpService.instance.commonTrans(info.uri.getOrEmpty(), info.method, body, { result ->
            SLogUtils.i("onHttpServiceFinished  == " + GsonUtils.getGson().toJson(result))
            bodyInfo.body = result
            sendInfo.data = bodyInfo
            action.invoke(sendInfo.toJson())
        }, { msg ->
            SLogUtils.i("获取商品数据失败 ==== " + msg)
            // A failed local call still produces a reply for this uid, with code 500.
            bodyInfo.body = WebBodyInfo(500, "服务异常")
            sendInfo.data = bodyInfo
            action.invoke(sendInfo.toJson())
        }
        )
    }

    private fun <T : Any> T.toJson(): String {
        return GsonUtils.toJson(this)
    }

}
