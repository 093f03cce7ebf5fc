/*
 * Stand-in for the cloud's websocket end (the stored ws_url), a server that commands the scales: it accepts a
 * connect whose headers sn/time/sign carry sign = lowercase md5(sn + time + aiKey) for the key it is given
 * (HTTP 400 otherwise), answers each keep-alive (msgType 1001) with 2001, sends the commands 2000/2002/2003/2004
 * built from its caller's input and records what the scale answers.
 */
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

class CloudWebSocketServer(private val aiKey: String = System.getProperty("standin.ws.aiKey", "")) : StandInServer() {

    @Volatile private var socket: WebSocket? = null
    /** Keep-alives received so far. */
    val heartbeats = AtomicInteger()
    /** Every other message the scale sent, as parsed JSON, in arrival order. */
    val replies = CopyOnWriteArrayList<JsonObject>()
    /** sn of the last accepted connect. */
    @Volatile var sn: String? = null

    fun wsUrl(path: String = "/") = "ws://127.0.0.1:$port$path"

    val connected get() = socket != null

    override fun handle(request: RecordedRequest, path: String, query: Map<String, String>): MockResponse {
        val sn = request.getHeader("sn").orEmpty()
        val sign = CloudServer.md5((sn + request.getHeader("time").orEmpty() + aiKey).toByteArray())
        if (aiKey.isEmpty() || request.getHeader("sign") != sign) return MockResponse().setResponseCode(400).setBody("sign error")
        this.sn = sn
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                socket = webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                val msg = JsonParser().parse(text).asJsonObject
                if (msg.get("msgType")?.asString == "1001") {
                    heartbeats.incrementAndGet()
                    webSocket.send(JsonObject().apply { add("uid", msg.get("uid")); addProperty("msgType", "2001") }.toString())
                } else replies.add(msg)
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                if (socket == webSocket) socket = null
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (socket == webSocket) socket = null
            }
        })
    }

    /**
     * Sends command [msgType] ("2000" forward, "2002" unbind, "2003" main/sub unbind, "2004" sync) for [uri]
     * with [payload] as body.data; returns its uid.
     */
    fun command(msgType: String, uri: String, method: String, payload: JsonElement? = null): String {
        val uid = UUID.randomUUID().toString().replace("-", "")
        val data = JsonObject().apply {
            addProperty("uri", uri)
            addProperty("method", method)
            add("headers", JsonObject())
            add("body", JsonObject().apply { addProperty("code", 200); add("data", payload) })
        }
        val sent = checkNotNull(socket) { "no scale connected" }
            .send(JsonObject().apply { addProperty("uid", uid); addProperty("msgType", msgType); add("data", data) }.toString())
        check(sent) { "send failed" }
        return uid
    }

    /** Waits for the scale's answer to command [uid]. */
    fun awaitReply(uid: String, timeoutMs: Long = 10_000): JsonObject? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            replies.firstOrNull { it.get("uid")?.asString == uid }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }
}
