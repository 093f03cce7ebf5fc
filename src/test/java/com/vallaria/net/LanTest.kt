/*
 * Tests the scale's LAN work against one SDK, started once by start() and shared by the
 * name-ordered tests. A JSON push to the SDK's web server names a zip URL, an MD5 and a batch id.
 * The SDK downloads the zip, checks the MD5, merges the data, and posts a report to REPORT with
 * status 1 or 0. The websocket tests swap RxJava's computation scheduler for a TestScheduler so
 * the 20 s timers run on demand. relaying() points the forwarder at a MockWebServer and restores
 * the port and scheduler afterwards.
 */
package com.vallaria.net

import android.os.Looper
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.setAiKey
import cn.calmebex.yoyolib.utils.setMapDataManager
import cn.calmebex.yoyolib.utils.setWsUrl
import com.google.gson.JsonParser
import com.vallaria.net.websocket.JWebSocketManager
import com.vallaria.yoyobase.utils.NetWorkUtil
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CloudServer
import standin.CloudWebSocketServer
import standin.WxHostServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The scale's LAN work: a push of learned data to its own web server is downloaded, checked, merged and
 * reported to the cloud; the cloud's websocket commands are relayed to the host's /wx server and answered.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class LanTest {

    companion object {
        const val REPORT = "/api/v2/shop/learn/file/report"
        /**
         * JUnit builds a new instance for each test, so the once-only flag is kept in the
         * companion.
         */
        private var started = false
        /**
         * Binds port 0 so the system picks a port, then closes the socket and returns that port
         * number.
         */
        fun freePort() = ServerSocket(0).use { it.localPort }
    }

    /** The SDK as the host starts it (its web server on the configured port), engines up with one item. */
    private fun start() {
        // Later tests reuse the SDK and item that the first test started.
        if (started) return
        TestSdk.init()
        DictionaryUtil.getInstance().updateItem(false, YoYoItemInfo().apply { plu = "1001"; itemName = "苹果"; isOn = 1 })
        TestSdk.startEngines()
        started = true
    }

    /**
     * Polls every 30 ms and idles Robolectric's main looper before each check, so work posted to
     * the main thread runs. It returns the first non-null value, or null once ms pass.
     */
    private fun <T> await(ms: Long = 15_000, get: () -> T?): T? {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(30)
        }
        return null
    }

    /**
     * A refused connection while the web server is still starting, or an error status that makes
     * inputStream throw, becomes null and is retried. After 15 s the !! fails the test.
     */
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

    /**
     * Builds a zip with a single entry in memory.
     */
    private fun zip(name: String, text: String) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(text.toByteArray()) }
    }.toByteArray()

    /**
     * Runs [body] with the cloud's websocket end and [host] as the host's server: the forwarder calls
     * http://<own IP>:<webServerPort>/, so [host] listens there (loopback).
     */
    private fun relaying(host: MockWebServer, body: (CloudWebSocketServer) -> Unit) {
        val ws = CloudWebSocketServer("ai-key-1").apply { start() }
        // The forwarder calls the device's own IP at webServerPort, so the host must listen on
        // that address. The previous port is saved so the finally block can restore it.
        host.start(InetAddress.getByName(NetWorkUtil.getIPAddress()), freePort())
        val sdkPort = YoYoUtils.getYoyoSdkConfig().webServerPort
        YoYoUtils.getYoyoSdkConfig().webServerPort = host.port
        setWsUrl(ws.wsUrl())
        try {
            setAiKey("ai-key-1")
            body(ws)
        } finally {
            // The test body installs the scheduler handler, and this reset removes it even when an
            // assertion fails.
            RxJavaPlugins.reset()
            YoYoUtils.getYoyoSdkConfig().webServerPort = sdkPort
            host.shutdown()
            ws.stop()
        }
    }

    @Test
    fun a_pushOfLearnedDataIsMergedAndReported() {
        start()
        val cloud = TestSdk.cloud
        // One line of learned data: PLU 1001, a number and a comma-separated vector, separated by
        // tabs.
        val data = zip("yoyo_sku.map_dict", "1001\t42\t0.1,0.2,0.3\n")
        val url = cloud.hold("learn/batch.zip", data)
        fun push(md5: String, batch: String) = post(YoYoUtils.getYoyoSdkConfig().webServerPort,
            """{"learnFileUrl":"$url","fileMd5":"$md5","batchDeviceId":"$batch"}""")

        // The push is answered at once. The batch id is sent as a string and reported back as a
        // number; 19 digits still fit in a Long.
        assertEquals("""{"code":200,"data":{"result":true}}""", push(CloudServer.md5(data), "1790123456789012345"))
        val ok = await { cloud.received(REPORT).firstOrNull() }!!.asJsonObject
        assertEquals(1790123456789012345L, ok["batchDeviceId"].asLong)
        assertEquals(1, ok["status"].asInt)
        // Exporting after the merge shows the pushed line has reached the engine's data.
        assertEquals(0, setMapDataManager(SetStudyModeType.EXPORT))
        assertTrue(File(PathConstant.pathSku, "export/yoyo_sku.map_dict").readText().contains("1001\t42\t"))

        // a zip whose MD5 is not the one pushed is reported as a failure
        push(CloudServer.md5(byteArrayOf()), "7")
        val bad = await { cloud.received(REPORT).getOrNull(1) }!!.asJsonObject
        assertEquals(7L, bad["batchDeviceId"].asLong)
        assertEquals(0, bad["status"].asInt)
    }

    @Test
    fun b_websocketCommandsAreRelayedToTheHost() {
        start()
        // This clock moves only when advanceTimeBy is called, which makes each 20 s interval one
        // step.
        val clock = TestScheduler()
        val wx = WxHostServer()
        relaying(MockWebServer().apply { dispatcher = wx }) { ws ->
            RxJavaPlugins.setComputationSchedulerHandler { clock }
            JWebSocketManager.createClient()
            assertTrue(await { ws.connected.takeIf { it } } == true)
            // the keep-alive goes out every 20 s
            assertTrue(await { clock.advanceTimeBy(20, TimeUnit.SECONDS); ws.heartbeats.get().takeIf { it > 0 } } != null)

            // each command is answered with the host's answer, one after the other
            fun relay(type: String, uri: String, method: String, payload: String? = null) =
                ws.awaitReply(ws.command(type, uri, method, payload?.let { JsonParser().parse(it) }))!!
                    .also { assertEquals("1" + type.drop(1), it["msgType"].asString) }["data"].asJsonObject
            val list = relay("2000", "/goods/list", "POST", """{"keyword":"苹"}""")
            assertEquals("/goods/list", list["uri"].asString)
            assertEquals(200, list["body"].asJsonObject["code"].asInt)
            assertEquals("1001", list["body"].asJsonObject["data"].asJsonObject["list"].asJsonArray.single().asJsonObject["sku_code"].asString)
            assertFalse(relay("2003", "/device/ms/unbound?sn=S1", "GET")["body"].asJsonObject["data"].asJsonObject["unbound"].asBoolean)
            // The /push/notify payload reaches the host unchanged, as the notification the host
            // recorded shows.
            relay("2004", "/push/notify", "POST", """{"sync":1}""")
            assertEquals(JsonParser().parse("""{"sync":1}"""), wx.notifications.single())
            assertEquals(3, relay("2002", "/device/initialize?sn=S1", "GET")["body"].asJsonObject["data"].asJsonObject["cleared"].asInt)

            // a route the forwarder does not know is answered 500; a message type it does not know is not answered
            assertEquals(500, relay("2000", "/goods/unknown", "POST")["body"].asJsonObject["code"].asInt)
            assertNull(ws.awaitReply(ws.command("2009", "/goods/list", "POST"), 1_500))
        }
    }

    @Test
    fun c_aFailedDownloadIsReportedToTheCloud() {
        start()
        val cloud = TestSdk.cloud
        // Counting the reports made so far means the check picks up only the report for this push.
        val before = cloud.received(REPORT).size
        // The URL points to a file the cloud does not hold, so the download fails and the report
        // carries status 0.
        post(YoYoUtils.getYoyoSdkConfig().webServerPort,
            """{"learnFileUrl":"${cloud.url("/files/learn/missing.zip")}","fileMd5":"0","batchDeviceId":"8"}""")
        val report = await { cloud.received(REPORT).getOrNull(before) }!!.asJsonObject
        assertEquals(8L, report["batchDeviceId"].asLong)
        assertEquals(0, report["status"].asInt)
    }

    @Test
    fun d_aHostAnswerWithoutDataIsRelayed() {
        start()
        // the host answers the delete with code 200 and no data
        relaying(MockWebServer().apply { enqueue(MockResponse().setBody("""{"code":200,"msg":"success"}""")) }) { ws ->
            assertTrue(await { JWebSocketManager.createClient(); ws.connected.takeIf { it } } == true)
            val reply = ws.awaitReply(ws.command("2000", "/goods/delete", "POST", JsonParser().parse("""{"sku_code":"1001"}""")))
            assertEquals(200, reply!!["data"].asJsonObject["body"].asJsonObject["code"].asInt)
        }
    }

    @Test
    fun e_aNormalCloseByTheCloudIsFollowedByAReconnect() {
        start()
        val clock = TestScheduler()
        val opened = AtomicInteger()
        // a cloud end that closes the first connection normally
        val ws = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        // Only the first connection is closed, with the normal close code 1000;
                        // any later one stays open.
                        if (opened.incrementAndGet() == 1) webSocket.close(1000, "bye")
                    }
                })
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
        setWsUrl("ws://127.0.0.1:${ws.port}/")
        try {
            setAiKey("ai-key-1")
            RxJavaPlugins.setComputationSchedulerHandler { clock }
            // A client is created only while no connection has opened, so the count stays at 1
            // until the reconnect.
            assertTrue(await { if (opened.get() == 0) JWebSocketManager.createClient(); opened.get().takeIf { it > 0 } } != null)
            // the scale connects again 20 s after the close
            assertTrue(await(5_000) { clock.advanceTimeBy(20, TimeUnit.SECONDS); opened.get().takeIf { it > 1 } } != null)
        } finally {
            RxJavaPlugins.reset()
            ws.shutdown()
        }
    }
}
