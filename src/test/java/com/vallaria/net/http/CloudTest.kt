/*
 * Runs the SDK's cloud calls end to end against a local HTTP server that records each request body
 * by path and can hold files for download. Each test calls a YoYoUtils or SDK entry point with a
 * listener that appends replies to the ok or failed list. It then polls with await until a reply,
 * a recorded request or a file on disk appears. The setup step starts the server once, builds a
 * MainView and sets the vendor key. Tests run in name order on the one server, whose recorded
 * requests persist across tests, which is why test a can expect a single createActive request.
 */
package com.vallaria.net.http

import android.os.Looper
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.bean.request.ActivateInfo
import cn.calmebex.yoyolib.libs.bean.request.ActivateRequest
import cn.calmebex.yoyolib.libs.bean.request.ShopBaseInfo
import cn.calmebex.yoyolib.libs.bean.request.ShopInfoRequest
import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.ScaleDataManager
import cn.calmebex.yoyolib.utils.getShopName
import cn.calmebex.yoyolib.utils.getShopPhone
import cn.calmebex.yoyolib.utils.setShopName
import cn.calmebex.yoyolib.utils.uploadCrash
import cn.calmebex.yoyolib.view.MainView
import com.vallaria.ui.bean.dto.VersionDto
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.http.client.YoyoSdkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.CloudServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The cloud calls of YoYoUtils and MainView against the stand-in cloud on loopback. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class CloudTest {

    /**
     * Lazy, so the server starts once per class loader and its base URL is published as a system
     * property before the first MainView is built.
     */
    companion object {
        val cloud: CloudServer by lazy {
            (CloudServer(Files.createTempDirectory("cloud").toFile()).start() as CloudServer)
                .also { System.setProperty(YoyoSdkHttpClient.CLOUD_URL_PROPERTY, it.url("")) }
        }
    }

    /**
     * Written by listener callbacks and read by await's polling; the copy-on-write lists let both
     * happen without locking, and they are never cleared within a test.
     */
    private val ok = CopyOnWriteArrayList<Reply<*>>()
    private val failed = CopyOnWriteArrayList<Reply<ErrorInfo>>()
    /**
     * One generic listener fits every call; because replies only accumulate, index 0 is the first
     * reply of its kind and index 1 the second.
     */
    private fun <T> listener() = object : HttpCallbackListener<T> {
        override fun onEventActivitySuccess(reply: Reply<T>) { ok += reply }
        override fun onEventActivityFailure(reply: Reply<ErrorInfo>) { failed += reply }
    }

    /**
     * Polls for up to 15 s, returning the first non-null value of get; otherwise it fails the test
     * with an AssertionError.
     */
    private fun <T : Any> await(get: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            // The main looper is paused under Robolectric, so callbacks posted to it run only when
            // it is idled here.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no result in time")
    }

    @Before
    fun start() {
        // Touching the lazy property starts the server and sets the URL property before MainView
        // creates the network module.
        cloud
        // As the host does: MainView starts the stores and the network module (and loads the icon table).
        MainView(RuntimeEnvironment.getApplication())
        // The vendor key is echoed in the device/info body checked in test b.
        ScaleDataManager.getInstance().setKey("V001", "vendor-key")
    }

    @Test
    fun a_initActivateRefusedByTheLicenceServer() {
        // An ActivateInfo without a cdKey is refused locally with ErrParams and never sent.
        val empty = YoYoUtils.initActivate(ActivateRequest().apply { activateInfo = ActivateInfo() }, listener())
        assertEquals(ReplyCode.ErrParams, empty.code)
        val request = ActivateRequest().apply { activateInfo = ActivateInfo().apply { cdKey = "CD-1" } }
        // Success here only means the request was sent; the server's refusal comes back later
        // through the failure callback.
        assertEquals(ReplyCode.Success, YoYoUtils.initActivate(request, listener()).code)
        val refusal = await { failed.firstOrNull() }
        assertEquals(ReplyCode.ErrParams, refusal.code)
        assertEquals(403, refusal.data!!.code)
        // single() proves the empty request from the first step never reached the server.
        assertEquals("CD-1", cloud.received("/api/v2/device/createActive").single().asJsonObject["cd_key"].asString)
        assertFalse(ScBaseConfig.isActivateStatusAi)
    }

    @Test
    fun b_getDeviceInfoNotActiveClearsTheLocalState() {
        // Seeds a shop name and code so that clearing them can be observed.
        setShopName("旧店")
        ScBaseConfig.shopCode = "S9"
        YoYoUtils.getDeviceInfo(listener())
        val reply = await { failed.firstOrNull() }
        assertEquals(ReplyCode.ErrNotActivate, reply.code)
        assertEquals(1, reply.data!!.code) // the server's active_status, not a failed call
        assertEquals("vendor-key", cloud.received("/api/v2/device/info").last().asJsonObject["vendor_key"].asString)
        // A not-active reply empties both the stored shop name and the shop code.
        assertEquals("", getShopName())
        assertEquals("", ScBaseConfig.shopCode)
    }

    /**
     * Null fields are allowed so a partial shop info can be sent.
     */
    private fun shop(name: String?, contact: String?, phone: String?) =
        ShopInfoRequest().apply { shopInfo = ShopBaseInfo().also { it.name = name; it.contact = contact; it.phone = phone } }

    @Test
    fun c_editShopInfoChecksStoresAndCaches() {
        // A one-character name, an empty contact and an empty phone are each refused synchronously
        // with ErrParams.
        for (bad in listOf(shop("A", "张三", "138"), shop("果蔬店", "", "138"), shop("果蔬店", "张三", ""))) {
            assertEquals(ReplyCode.ErrParams, YoYoUtils.editShopInfo(bad, listener()).code)
        }
        assertEquals(ReplyCode.Success, YoYoUtils.editShopInfo(shop("果蔬店", "张三", "13800000000"), listener()).code)
        await { ok.firstOrNull() }
        assertEquals("果蔬店", getShopName())
        assertEquals("13800000000", getShopPhone())
        // a partial shop info (name only) goes through too: the server keeps the other fields
        YoYoUtils.editShopInfo(shop("鲜果店", null, null), listener())
        // getOrNull(1) waits for the second success, since the first is still in the list.
        await { ok.getOrNull(1) }
        assertEquals("鲜果店", getShopName())
        val stored = cloud.received("/api/v2/shop/info").last().asJsonObject
        assertEquals("鲜果店", stored["shop_name"].asString)
        assertTrue(failed.isEmpty())
    }

    @Test
    fun d_getCloudSoLastVersionsListsTheHeldFiles() {
        // The held file sits under a version folder named 3.10.0, which the listing reports as the
        // version code.
        cloud.hold("versions/1/3.10.0/libliteenginecommon.so", byteArrayOf(2))
        YoYoUtils.getCloudSoLastVersions(listener())
        @Suppress("UNCHECKED_CAST")
        val versions = await { ok.firstOrNull() }.data as List<VersionDto>
        assertEquals(listOf("3.10.0"), versions.map { it.version_code })
        // The md5 is computed by the server's helper over the same bytes.
        assertEquals(CloudServer.md5(byteArrayOf(2)), versions[0].md5)
    }

    @Test
    fun e_downloadCloudMapUnpacksTheMapForTheMerge() {
        val map = "map-rule dictionary".toByteArray()
        // Builds an in-memory zip holding one map dictionary entry.
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { it.putNextEntry(ZipEntry("export/shop.map_dict")); it.write(map) }
        }.toByteArray()
        // The address returned by hold is passed straight to the download call.
        YoYoUtils.downloadCloudMap(cloud.hold("maps/vendor-key/map.zip", zip))
        // The engine is not bound here (no CameraService), so the MERGER step answers "service null" and
        // the unpacked dictionary stays where the engine would read it.
        val dict = File(PathConstant.pathSkuAdd, "yoyo_sku.map_dict")
        // Returns only once the file exists with exactly the zipped bytes, so a file that is only
        // partly written keeps the poll going.
        await { dict.takeIf { it.isFile && it.readBytes().contentEquals(map) } }
    }

    @Test
    fun f_deviceVersionReportReachesTheCloud() {
        // Stays null unless the callback reports an error.
        var error: ErrorInfo? = null
        CommonHttpService.getInstance().updateVersionInfo { error = it }
        // Waits on the recorded request body rather than on the callback.
        val body = await { cloud.received("/api/v2/device/version").firstOrNull() }.asJsonObject
        assertEquals("3.6.0.5", body["sdk_version"].asString)
        assertEquals(null, error)
    }

    @Test
    fun g_crashLogsGoToQiniuAndTheLogListToTheCloud() {
        // The test begins behind the activation check: the upload token is fetched only for an active device.
        ScBaseConfig.isActivateStatusAi = true
        // The crash directory is created before the file is written into it.
        val log = File(PathConstant.pathCrash, "tombstone_1.xcrash").apply { parentFile!!.mkdirs(); writeText("crash") }
        uploadCrash(PathConstant.pathCrash, listener())
        // The log list request carries one entry whose key names the uploaded file.
        val logs = await { cloud.received("/api/v2/device/log").firstOrNull() }.asJsonObject["logs"].asJsonArray
        val key = logs.single().asJsonObject["key"].asString
        // The key has its leading slash trimmed to find the held file under files/.
        assertEquals("crash", cloud.held("files/" + key.trimStart('/')).readText())
        // takeUnless yields the File only once it no longer exists, so this waits for the local
        // log to be removed after upload.
        await { log.takeUnless { it.exists() } }
    }
}
