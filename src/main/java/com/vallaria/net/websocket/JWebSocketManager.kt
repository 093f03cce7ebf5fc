/*
 * Keeps one signed OkHttp WebSocket to the cloud and dispatches its messages. createClient builds
 * the signed request and connects, and onOpen starts a periodic heartbeat. onMessage maps each
 * request type to a reply type and sends it through HttpForwardUtils, which answers on the same
 * socket. The callbacks share isConnectionActive: it is set before connecting and cleared on
 * failure or close. onClosed and onFailure then schedule createClient again after a delay, except
 * after a 400 response.
 */
package com.vallaria.net.websocket

import android.util.Log
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import cn.calmebex.yoyolib.utils.getAiKey
import cn.calmebex.yoyolib.utils.getWsUrl
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.RxTimer
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.utils.NetUtils
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/*** 长连接 WebSocket */
object JWebSocketManager : WebSocketListener() {

    private var client: OkHttpClient? = null
    private var webSocket: WebSocket? = null

    /**
     * True from the start of a connect attempt until close or failure, so it also blocks a second
     * attempt while one is pending.
     */
    private var isConnectionActive = AtomicBoolean(false)

    /**
     * Set by createClient, sent as the "sn" header and included in the signed text.
     */
    private var sn = String.empty()
    private val delayTimer = RxTimer()
    private val reConnTimer = RxTimer()

    @Synchronized
    fun createClient() {
        SLogUtils.i("准备连接 云端..... init === " + isConnectionActive.get())
        // Together with @Synchronized, this makes repeated calls return while a connection is
        // pending or open.
        if (isConnectionActive.get()) {
            return   //防止多线程 状态判断异常
        }
        isConnectionActive.set(true)
        val map = YoyoFileUtils.snMapFile
        // When snMapFile has entries, its "sn" value is used unless its text is empty; otherwise
        // ScBaseConfig.sn is used.
        sn = if (map.isNotEmpty()) {
            map["sn"].toString().ifEmpty { ScBaseConfig.sn }
        } else {
            ScBaseConfig.sn
        }
        val time = Date().time.toString()
        val aiKey = getAiKey()
        // The sign is the MD5 of sn, the millisecond timestamp and aiKey joined in that order,
        // then lowercased; with sn "A", time "123" and aiKey "k" the hashed text is "A123k".
        val sign = NetUtils.toMD5(sn + time + aiKey).lowercase(Locale.ROOT)
        val wsUrl = getWsUrl()
        // Clearing the flag lets a later createClient try again.
        if (aiKey.isEmpty() || sign.isEmpty() || wsUrl.isEmpty()) {
            isConnectionActive.set(false)
            return  //参数为空 不连接
        }

        SLogUtils.i("sn  === $sn   time ===$time  sign === $sign ws_url  === $wsUrl 开始连接 云端.....")
        connect(wsUrl, time, sign)
    }

    private fun connect(wsUrl: String, time: String, sign: String) {
        try {
            val request = Request.Builder()
                .header("sn", sn)
                .header("time", time)
                .header("sign", sign)
                .url(wsUrl).build()
            // Each attempt builds a new client and replaces the stored socket reference.
            client = OkHttpClient.Builder().build()
            webSocket = client?.newWebSocket(request, this)
        } catch (e: Exception) {
            e.printStackTrace()
            SLogUtils.e("初始化创建 websocket出现异常 \n" + Log.getStackTraceString(e))
            isConnectionActive.set(false)
        }
    }

    private fun sendKeepAline() {
        // Sends a keep-alive body on delayTimer with period 20000, skipping sends while the flag
        // is false; a send exception is printed and swallowed.
        delayTimer.interval(20000L) {
            try {
                if (isConnectionActive.get()) {
                    webSocket?.send(WebRequestInfo().getKeepAlineBody())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        SLogUtils.i("连接云端成功 ..... 开始发送心跳包")
        // The heartbeat starts only after the handshake succeeds.
        sendKeepAline() //开启定时心跳
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        try {
            logI("收到云端消息 ..... $text")
            val info = GsonUtils.fromJson(text, WebRequestInfo::class.java)
            if (info != null) {
                // Request types 2000, 2002, 2003 and 2004 are answered with 1000, 1002, 1003 and
                // 1004; 2001 is only logged, and any other type is ignored.
                when (info.msgType) {
                    "2000" -> {
                        logI("收到 http请求转发消息")
                        // The untyped data is written back to JSON and read again to turn it into
                        // a WebResponseInfo.
                        val requestInfo = GsonUtils.fromJson(GsonUtils.toJson(info.data), WebResponseInfo::class.java)
                        if (requestInfo != null) {
                            // The reply goes out on the socket that delivered the message, and the
                            // uid is echoed back; a null uid becomes empty.
                            HttpForwardUtils.getInstance().forwardHttp(info.uid.getOrEmpty(), "1000", requestInfo) {
                                webSocket.send(it)
                            }
                        } else {
                            logI("额跳出了 ==== 1111111111111")
                        }
                    }
                    "2001" -> logI("收到心跳消息")
                    "2002" -> {
                        logI("收到设备解绑设备消息")
                        val requestInfo = GsonUtils.fromJson(GsonUtils.toJson(info.data), WebResponseInfo::class.java)
                        if (requestInfo != null) {
                            HttpForwardUtils.getInstance().forwardHttp(info.uid.getOrEmpty(), "1002", requestInfo) {
                                webSocket.send(it)
                            }
                        }
                    }
                    "2003" -> {
                        val requestInfo = GsonUtils.fromJson(GsonUtils.toJson(info.data), WebResponseInfo::class.java)
                        if (requestInfo != null) {
                            HttpForwardUtils.getInstance()
                                .forwardHttp(info.uid.getOrEmpty(), "1003", requestInfo) {
                                    webSocket.send(it)
                                }
                        }
                        SLogUtils.i("收到设备主副秤解绑消息")
                    }
                    "2004" -> {
                        val response = GsonUtils.fromJson(GsonUtils.toJson(info.data), WebResponseInfo::class.java)
                        if (response != null) {
                            HttpForwardUtils.getInstance().forwardHttp(info.uid.getOrEmpty(), "1004", response) {
                                webSocket.send(it)
                            }
                        }
                        SLogUtils.i("收到同步消息")
                    }
                    else -> {
                        SLogUtils.i("收到其他消息暂时不处理")
                    }
                }
            }
        } catch (e: Exception) {
            // A malformed message is logged with its raw text and does not propagate out of
            // onMessage.
            e.printStackTrace()
            SLogUtils.i("收到云端消息 ..... $text  ,,,数据解析异常")
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        SLogUtils.i("websocket 关闭onClosing ..... $reason  === $code")
        // Replying with close code 1000 completes the closing handshake, and onClosed follows.
        webSocket.close(1000, null) //回应云端的关闭, 之后才有 onClosed
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        SLogUtils.i("websocket 关闭onClosed ..... $reason  === $code")
        // Clearing the flag before the timer fires lets createClient pass its guard.
        isConnectionActive.set(false)
        reConnTimer.timer(20000L) {
            createClient()
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        SLogUtils.e("websocket 异常 ..... " + Log.getStackTraceString(t))
        SLogUtils.e("websocket 异常 response ..... " + response)
        isConnectionActive.set(false)
        // A 400 response counts as an authentication failure and returns without a reconnect, so
        // nothing reconnects until createClient is called again.
        if (response?.code() == 400) {
            //鉴权失败
            SLogUtils.e("鉴权失败,可能已经掉激活了")
            return
        }
        reConnTimer.timer(20000L) {
            createClient()
        }
    }

}
