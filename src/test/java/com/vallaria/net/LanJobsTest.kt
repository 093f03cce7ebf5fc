package com.vallaria.net

import android.os.Looper
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.utils.setAiKey
import cn.calmebex.yoyolib.utils.setWsUrl
import cn.calmebex.yoyolib.view.MainView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.vallaria.net.websocket.JWebSocketManager
import com.vallaria.yoyobase.utils.NetWorkUtil
import com.vallaria.yoyonet.http.client.YoyoSdkHttpClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CloudServer
import standin.CloudWebSocketServer
import standin.WxHostServer
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The scale's LAN jobs: a push of learned data to its own web server is downloaded, checked, merged and
 * reported to the cloud; the cloud's websocket commands are relayed to the host's /wx server and answered.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LanJobsTest {

    companion object {
        const val REPORT = "/api/v2/shop/learn/file/report"
        val cloud = CloudServer(Files.createTempDirectory("cloud").toFile()).apply {
            start()
            System.setProperty(YoyoSdkHttpClient.CLOUD_URL_PROPERTY, url(""))
        }
        val clock = TestScheduler().also { s -> RxJavaPlugins.setComputationSchedulerHandler { s } }
        var sdk: MainView? = null
        fun freePort() = ServerSocket(0).use { it.localPort }
    }

    private fun start() = sdk ?: MainView(RuntimeEnvironment.getApplication()).also { sdk = it }

    private fun <T> await(ms: Long = 15_000, get: () -> T?): T? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(30)
        }
        return null
    }

    private fun post(port: Int, json: String): String = await {
        runCatching {
            (URL("http://127.0.0.1:$port/api/push/notify/SDK").openConnection() as HttpURLConnection).run {
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                outputStream.use { it.write(json.toByteArray()) }
                inputStream.use { String(it.readBytes()) }
            }
        }.getOrNull()
    }!!

    private fun zip(name: String, text: String) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(text.toByteArray()) }
    }.toByteArray()

    @Test
    fun a_pushOfLearnedDataIsCheckedAndReported() {
        start()
        val port = freePort().also { YoYoUtils.getYoyoSdkConfig().webServerPort = it }
        sdk!!.startServerManager()
        val data = zip("yoyo_sku.map_dict", "1001\t42\t0.1,0.2,0.3\n")
        val url = cloud.hold("learn/batch.zip", data)
        fun push(md5: String, batch: String) =
            post(port, """{"learnFileUrl":"$url","fileMd5":"$md5","batchDeviceId":"$batch"}""")

        assertEquals("""{"code":200,"data":{"result":true}}""", push(CloudServer.md5(data), "123456789"))
        val ok = await { cloud.received(REPORT).firstOrNull() }!!.asJsonObject
        assertEquals(123456789L, ok["batchDeviceId"].asLong)

        // a zip whose MD5 is not the one pushed is reported as a failure
        push("0" + CloudServer.md5(data).drop(1), "7")
        val bad = await { cloud.received(REPORT).getOrNull(1) }!!.asJsonObject
        assertEquals(7L, bad["batchDeviceId"].asLong)
        assertEquals(0, bad["status"].asInt)
    }

    @Test
    fun b_websocketSignIsCheckedAndCommandsAreRelayedToTheHost() {
        start()
        val ws = CloudWebSocketServer("ai-key-1").apply { start() }
        val wx = WxHostServer()
        // the forwarder calls http://<own IP>:<webServerPort>/: the host's /wx stand-in listens there
        val host = MockWebServer().apply {
            dispatcher = wx
            start(InetAddress.getByName(NetWorkUtil.getIPAddress()), freePort())
        }
        YoYoUtils.getYoyoSdkConfig().webServerPort = host.port
        setWsUrl(ws.wsUrl())
        try {
            // a wrong key: the signature is refused (HTTP 400) and the client does not retry
            setAiKey("other-key")
            JWebSocketManager.createClient()
            await(3_000) { ws.sn }
            assertNull(ws.sn)
            assertFalse(ws.connected)

            setAiKey("ai-key-1")
            JWebSocketManager.createClient()
            assertTrue(await { ws.connected.takeIf { it } } == true)
            clock.advanceTimeBy(20, TimeUnit.SECONDS)
            assertTrue(await { ws.heartbeats.get().takeIf { it > 0 } } == 1)

            val cmds = listOf(
                "2000" to ws.command("2000", "/goods/list", "POST", JsonParser().parse("""{"keyword":"苹"}""")),
                "2002" to ws.command("2002", "/device/initialize?sn=S1", "GET"),
                "2003" to ws.command("2003", "/device/ms/unbound?sn=S1", "GET"),
                "2004" to ws.command("2004", "/push/notify", "POST", JsonParser().parse("""{"sync":1}""")))
            val answers = cmds.map { (type, uid) ->
                ws.awaitReply(uid)!!.also { assertEquals("1" + type.drop(1), it["msgType"].asString) }["data"].asJsonObject
            }
            assertEquals("/goods/list", answers[0]["uri"].asString)
            val list = answers[0]["body"].asJsonObject
            assertEquals(200, list["code"].asInt)
            assertEquals("1001", list["data"].asJsonObject["list"].asJsonArray[0].asJsonObject["sku_code"].asString)
            assertEquals(3, answers[1]["body"].asJsonObject["data"].asJsonObject["cleared"].asInt)
            assertFalse(answers[2]["body"].asJsonObject["data"].asJsonObject["unbound"].asBoolean)
            assertEquals(JsonParser().parse("""{"sync":1}"""), wx.notifications.single())

            // a route the forwarder does not know is answered 500; a message type it does not know is not answered
            val unknownRoute = ws.awaitReply(ws.command("2000", "/goods/unknown", "POST"))!!
            assertEquals(500, (unknownRoute["data"].asJsonObject["body"] as JsonObject)["code"].asInt)
            val unknownType = ws.command("2009", "/goods/list", "POST")
            assertNull(ws.awaitReply(unknownType, 1_500))
        } finally {
            host.shutdown()
            ws.stop()
        }
    }
}
