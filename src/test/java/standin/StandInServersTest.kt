package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

class StandInServersTest {
    private val dir = Files.createTempDirectory("standin").toFile()
    private val servers = StandInServers(CloudServer(dir), CloudWebSocketServer("key"), mainScale = MainScaleServer(dir)).start()
    private val http = OkHttpClient()
    private val json = MediaType.get("application/json")

    @After
    fun stop() = servers.stop()

    private fun call(request: Request.Builder): JsonObject = http.newCall(request.build()).execute().use {
        JsonParser().parse(it.body()!!.string()).asJsonObject.also { o -> o.addProperty("status", it.code()) }
    }

    private fun upload(token: String, bytes: ByteArray) = call(Request.Builder().url(servers.cloud.url()).post(
        MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token).addFormDataPart("key", "logs/a.txt")
            .addFormDataPart("crc32", CRC32().apply { update(bytes) }.value.toString())
            .addFormDataPart("file", "logs/a.txt", RequestBody.create(MediaType.get("application/octet-stream"), bytes)).build()))

    @Test
    fun cloudTokensUploadsShopAndLicence() {
        val token = call(Request.Builder().url(servers.cloud.url("/api/v2/device/file/token")))["data"].asJsonObject["token"].asString
        val done = upload(token, "hello".toByteArray())
        assertEquals(listOf(200, "logs/a.txt", "hello"), listOf(done["status"].asInt, done["key"].asString, servers.cloud.held("files/logs/a.txt").readText()))
        servers.cloud.expireTokens()
        assertEquals(401, upload(token, "again".toByteArray())["status"].asInt)

        val shop = """{"shop_name":"门店A","shop_contact":"张三","shop_contact_phone":"13800000000"}"""
        assertEquals(200, call(Request.Builder().url(servers.cloud.url("/api/v2/shop/info")).put(RequestBody.create(json, shop)))["code"].asInt)
        assertEquals("门店A", call(Request.Builder().url(servers.cloud.url("/api/v2/shop/info")))["data"].asJsonObject["shop_name"].asString)

        val refused = call(Request.Builder().url(servers.cloud.url("/api/v2/device/createActive")).post(RequestBody.create(json, """{"cd_key":"X"}""")))
        assertEquals(listOf(false, 1), listOf(refused["code"].asInt == 200, servers.cloud.received("/api/v2/device/createActive").size))
    }

    @Test
    fun websocketChecksSignAndAcksKeepAlive() {
        val events = LinkedBlockingQueue<String>()
        val listener = object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { events.add(text) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { events.add("failure ${response?.code()}") }
        }
        fun connect(sign: String) = http.newWebSocket(Request.Builder().url(servers.ws.wsUrl())
            .header("sn", "SN1").header("time", "123").header("sign", sign).build(), listener)

        connect("bad")
        assertEquals("failure 400", events.poll(5, TimeUnit.SECONDS))
        val socket = connect(CloudServer.md5("SN1123key".toByteArray()))
        socket.send("""{"uid":"u1","msgType":"1001"}""")
        assertEquals("2001", JsonParser().parse(events.poll(5, TimeUnit.SECONDS)).asJsonObject["msgType"].asString)
        val uid = servers.ws.command("2000", "/goods/list", "POST", JsonObject())
        assertEquals(uid, JsonParser().parse(events.poll(5, TimeUnit.SECONDS)).asJsonObject["uid"].asString)
        socket.send("""{"uid":"$uid","msgType":"1000","data":{"uri":"/goods/list"}}""")
        assertEquals("1000", servers.ws.awaitReply(uid)!!["msgType"].asString)
    }
}
