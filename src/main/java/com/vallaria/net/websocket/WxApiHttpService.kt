/*
 * Sends API calls to a remote HTTP service and reports each result through callbacks. commonTrans
 * picks a call on the shared client from the request path and method. For POST it sends the
 * content as the request body. For other methods it parses the query string with getParams. An
 * unknown path, a non-200 code or a thrown exception becomes an ErrorInfo. The companion holds one
 * server and client for all instances, and updateUrl changes that server's base address.
 */
package com.vallaria.net.websocket

import com.google.gson.Gson
import com.yanzhenjie.andserver.annotation.RequestMethod
import com.vallaria.net.http.YoyoSdkApi
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.http.ObjectHttpResponse
import com.vallaria.yoyonet.http.client.YoyoSdkHttpClient
import com.vallaria.yoyonet.utils.dealWithThrowable
import com.vallaria.yoyonet.utils.toRequestBody
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.RequestBody
import org.json.JSONObject

open class WxApiHttpService {

    companion object {

        /**
         * Always returns the single object held in Holder, which the JVM creates the first time
         * Holder is accessed.
         */
        val instance: WxApiHttpService
            get() = Holder.instance

        /**
         * Being in the companion, this server and the client built from it are shared by every
         * WxApiHttpService, including subclasses.
         */
        private val server = YoyoSdkHttpClient("http://0.0.0.0:8888/", true)
        internal val client = server.createService(YoyoSdkApi::class.java)
    }

    private object Holder {
        var instance = WxApiHttpService()
    }

    /**
     * 更新URL
     */
    open fun updateUrl(url: String) {
        server.updateUrl(url)
    }

    fun commonTrans(
        url: String,
        method: String?,
        content: String?,
        actionSuccess: (Any) -> Unit,
        actionError: (ErrorInfo) -> Unit
    ) {
        // Both callbacks are invoked on an IO thread rather than the caller's thread, so callers
        // that touch the UI must switch threads themselves.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The method is upper-cased before comparing, so "post" counts as POST; a null or
                // any other method takes the GET branch.
                val response: Any? = if (RequestMethod.POST.value() == method?.uppercase()) {
                    // A null content is sent as an empty body.
                    val requestBody: RequestBody = content.getOrEmpty().toRequestBody()
                    // Apart from the last case, POST paths must match exactly, so a POST URL
                    // carrying a query string ends up as null.
                    when {
                        url == "/push/notify/SDK" -> {
                            client.downloadZipFile(requestBody)
                        }

                        url == "/goods/list" -> {
                            client.goodList(requestBody)
                        }

                        url == "/goods/on" -> {
                            client.goodsOn(requestBody)
                        }

                        url == "/goods/lock" -> {
                            client.goodsLock(requestBody)
                        }

                        url == "/goods/edit/price" -> {
                            client.goodsEditPrice(requestBody)
                        }

                        url == "/goods/icon/choose" -> {
                            client.goodsIconChoose(requestBody)
                        }

                        url == "/goods/delete" -> {
                            client.goodsDeleteSku(requestBody)
                        }

                        url == "/goods/edit/status" -> {
                            client.goodsEditStatus(requestBody)
                        }

                        // Any URL ending in /push/notify, whatever its prefix, goes to the push
                        // call; "/push/notify/SDK" is handled earlier by exact match.
                        url.endsWith("/push/notify") -> {
                            client.notifyWxPush(requestBody)
                        }

                        else -> {
                            null
                        }
                    }
                } else {
                    val params = getParams(url)
                    // GET matching uses contains, so "/goods/info?id=3" still reaches goodsInfo,
                    // with params {id="3"}.
                    when {
                        url.contains("/goods/info") -> {
                            client.goodsInfo(params)
                        }

                        url.contains("/goods/history/price") -> {
                            client.goodsHistoryPrice(params)
                        }

                        url.contains("/device/ms/unbound") -> {
                            client.deviceUnbound(params)
                        }

                        url.contains("/device/initialize") -> {
                            client.deviceInitialize(params)
                        }

                        else -> {
                            null
                        }
                    }
                }

                // Reached for unmatched paths in either branch; the error carries the 404-coded
                // JSON body and Int.invalid() as its code.
                if (response == null) {
                    SLogUtils.i("当前正在进行非定义请求 .... $url")
                    actionError.invoke(ErrorInfo(getErrorApi(), Int.invalid()))
                    return@launch
                }

                // A client result of another type throws ClassCastException here, which the catch
                // below passes to dealWithThrowable.
                response as ObjectHttpResponse<*>
                if (response.code == 200) {
                    // A 200 reply with a null body is a success too; only its logging is skipped.
                    response.httpBody ?: return@launch actionSuccess.invoke(response)
                    SLogUtils.i("获取数据 === ${Gson().toJson(response.httpBody)}")
                    actionSuccess.invoke(response)
                } else actionError.invoke(ErrorInfo(getError(), response.code))
            } catch (e: Exception) {
                dealWithThrowable(e, actionError)
            }
        }
    }

    /**
     * If a put fails, the exception is only printed and the JSON built so far is still returned as
     * the message.
     */
    private fun getErrorApi() = JSONObject().apply {
        try {
            put("code", 404)
            put("msg", "该功能需升级到最新版本才能使用！")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.toString()

    private fun getError() = JSONObject().apply {
        try {
            put("code", 500)
            put("msg", "服务异常")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }.toString()

    /**
     * Example: "/goods/info?id=3&flag" gives {id="3", flag=""}; a URL with no '?' or ending in '?'
     * gives an empty map. Values stay undecoded strings, and a repeated key keeps its last value.
     */
    private fun getParams(params: String): Map<String, Any> {
        val index = params.indexOf('?')
        if (index == -1 || index == params.length - 1) return hashMapOf()
        val ret = params.substring(index + 1)
        val split = ret.split("&".toRegex())
        val rMap = hashMapOf<String, Any>()
        if (split.isNotEmpty()) {
            split.forEach {
                val key = it.split("=".toRegex())
                if (key.size > 1) rMap[key[0]] = key[1] else if (key.isNotEmpty()) rMap[key[0]] =
                    String.empty()
            }
        }
        SLogUtils.e("$params   ===  参数 === $rMap")
        return rMap
    }

}
