package cn.calmebex.yoyolib.match.log

import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.data.db.AppDatabase
import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import com.blankj.utilcode.util.SPUtils
import com.vallaria.net.http.CommonHttpService
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.event.EventMessage
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import standin.CloudServer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipFile

/** The uploads and cleanups of match/log, MainView and YoyoFileUtils against the stand-in cloud. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class UploadTest {
    private val cloud get() = TestSdk.cloud
    private val dao get() = AppDatabase.getInstance().logMatchInfoDao
    private val day = 86_400_000L

    @Before
    fun start() {
        if (TestSdk.inits.isNotEmpty()) return
        TestSdk.init()
        // The tests begin behind the activation check: the state an activation leaves (updateActivateStatus)
        // and the upload tokens loadRes fetches for an active device before the engines start.
        ScBaseConfig.isActivateStatusAi = true
        ScBaseConfig.sn = "SN0001"
        // the shop code as the host hands it in: it keys the study-data and image uploads
        YoYoUtils.setShopCode("S0001")
        CommonHttpService.getInstance().loadQiNiuConfig()
        CommonHttpService.getInstance().loadQiNiuConfigV2()
        assertTrue(TestHost.await { Constant.configToken.isNotEmpty() && Constant.confIcon.isNotEmpty() })
        // goods on the scale, so the map-rule engine holds learned data to export
        DictionaryUtil.getInstance().updateItem(false, YoYoItemInfo().apply { plu = "P01"; itemName = "番茄"; isOn = 1; isLock = 0 })
        TestSdk.startEngines()
    }

    /** A recognition's JPEG and row, written as AiMatchManager.saveLog writes them. */
    private fun recognised(recogId: String, sku: String = "", uploaded: Int = 0) = LogMatchInfo().apply {
        val jpeg = File(TestHost::class.java.getResource("/camera/frame1_tomato.jpg")!!.toURI()).readBytes() + recogId.toByteArray()
        image_md5 = CloudServer.md5(jpeg)
        filename = YoyoFileUtils.saveBitmapByte2File(jpeg, 1, recogId)
        md5s = ""
        yoyo_code = ""
        sku_code = sku
        shop_code = ScBaseConfig.shopCode
        is_upload = uploaded
        created_at = (System.currentTimeMillis() / 1000).toString()
        dao.insert(this)
    }

    private fun row(md5: String?) = AppDatabase.getInstance().openHelper.readableDatabase
        .query("select is_upload, is_sync, filename from LogMatchInfo where image_md5 = ?", arrayOf(md5))
        .use { it.moveToFirst(); Triple(it.getInt(0), it.getInt(1), it.getString(2)) }

    /** The match-log rows created at [createdAt]. */
    private fun count(createdAt: String) = AppDatabase.getInstance().openHelper.readableDatabase
        .query("select count(*) from LogMatchInfo where created_at = ?", arrayOf(createdAt)).use { it.moveToFirst(); it.getInt(0) }

    /** A tick of MainView's 20 s upload timer, the 60 s start-up wait and the 15 s print wait being over. */
    private fun tick() {
        mapOf("firstTime" to 1L, "printTime" to 0L).forEach { (name, value) ->
            UploadLogManager::class.java.getDeclaredField(name).apply { isAccessible = true }.setLong(null, value)
        }
        UploadLogManager.intervalUploadLocalImageLog()
    }

    private fun soSuccess() = EventBus.getDefault().post(EventMessage().apply { type = EventMessage.EventMessageType.EM_SO_SUCCESS.ordinal })

    @Test
    fun a_studyDataIsExportedZippedUploadedAndReportedOnceADay() {
        // startEngines posted EM_SO_SUCCESS
        val learn = "/api/v2/shop/learn/file/upload"
        assertTrue(TestHost.await(15_000) { cloud.received(learn).isNotEmpty() })
        val report = cloud.received(learn).single().asJsonObject
        val key = report["learnFileKey"].asString
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        assertTrue(key, key.matches(Regex("studydata/src/$today/S0001/SN0001/[0-9a-f]{32}\\.zip")))
        val zip = cloud.held("files/$key")
        assertEquals(CloudServer.md5(zip.readBytes()), report["fileMd5"].asString)
        assertEquals(listOf("yoyo_sku.map_dict"), ZipFile(zip).use { z -> z.entries().toList().map { it.name } })
        assertTrue(TestHost.await { !File(PathConstant.pathSkuExport, "sku_map.zip").exists() })
        // again the same day: nothing; on the next day: exported again
        soSuccess()
        TestHost.await(2_000) { false }
        assertEquals(1, cloud.received(learn).size)
        SPUtils.getInstance().put("isDay", "20000101")
        soSuccess()
        assertTrue(TestHost.await(15_000) { cloud.received(learn).size == 2 })
    }

    @Test
    fun b_pendingImagesGoUpUnderTheirKeyThenTheRowsAreSent() {
        val a = recognised("1001", sku = "P01")
        val b = recognised("1002")
        tick()
        assertTrue(TestHost.await(15_000) { row(a.image_md5).second == 1 && row(b.image_md5).second == 1 })
        val date = SimpleDateFormat("yyyyMMdd").format(Date(a.created_at.toLong() * 1000))
        for ((info, sku) in listOf(a to "P01", b to "0")) {
            val key = "$date/S0001/${date}_S0001_${sku}_0_${info.image_md5}_1.jpg"
            assertArrayEquals(File(info.filename).readBytes(), cloud.held("images/$key").readBytes())
            assertEquals(Triple(1, 1, key), row(info.image_md5))
        }
        val sent = cloud.received("/api/v2/data/matching/logs").single().asJsonArray.map { it.asJsonObject }
        assertEquals(listOf(a.image_md5, b.image_md5), sent.map { it["image_md5"].asString })
        assertEquals(listOf("S0001", "S0001"), sent.map { it["shop_code"].asString })
    }

    @Test
    fun c_anExpiredTokenIsFetchedAgainFirst() {
        val c = recognised("1003")
        // refused by the storage (401): the image stays queued while a new token is fetched
        var token = Constant.configToken
        cloud.expireTokens()
        tick()
        assertTrue(TestHost.await { Constant.configToken != token })
        assertEquals(0, row(c.image_md5).first)
        tick()
        assertTrue(TestHost.await(15_000) { row(c.image_md5).second == 1 })
        assertTrue(cloud.held("images/${row(c.image_md5).third}").isFile)
        // stored more than 29 minutes ago: fetched again before any upload
        val d = recognised("1004")
        SharedRecordUtil.getInstance().saveDbInfo("mQiNiuTimeStamp", System.currentTimeMillis() - 1_800_000)
        token = Constant.configToken
        tick()
        assertTrue(TestHost.await { SharedRecordUtil.getInstance().getDbLong("mQiNiuTimeStamp", 0) > System.currentTimeMillis() - 60_000 })
        assertTrue(Constant.configToken != token)
        assertEquals(0, row(d.image_md5).first)
        tick()
        assertTrue(TestHost.await(15_000) { row(d.image_md5).first == 1 && row(d.image_md5).second == 1 })
    }

    @Test
    fun d_withNoImagePendingOnlyTheRowsAreSent() {
        val e = recognised("1005", uploaded = 1)
        val images = cloud.held("images").walk().count { it.isFile }
        val posts = cloud.received("/api/v2/data/matching/logs").size
        tick()
        assertTrue(TestHost.await(15_000) { row(e.image_md5).second == 1 })
        assertEquals(posts + 1, cloud.received("/api/v2/data/matching/logs").size)
        assertEquals(images, cloud.held("images").walk().count { it.isFile })
    }

    @Test
    fun da_aRowWithoutImageHashFailsAndTheQueueGoesOn() {
        // queued ahead of a recognition's row: it fails, then the queue ends and the rows are sent
        dao.insert(LogMatchInfo().apply { md5s = ""; created_at = (System.currentTimeMillis() / 1000).toString() })
        val f = recognised("1006")
        tick()
        assertTrue(TestHost.await(15_000) { row(f.image_md5).second == 1 })
    }

    @Test
    fun e_cleanupsDeleteWhatTheirThresholdsSay() {
        // log folder: files older than 7 days
        val oldLog = File(PathConstant.pathLog, "old.log").apply { parentFile!!.mkdirs(); writeText("x"); setLastModified(System.currentTimeMillis() - 8 * day) }
        val newLog = File(PathConstant.pathLog, "new.log").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 6 * day) }
        YoyoFileUtils.cleanLogFile()
        assertTrue(TestHost.await { !oldLog.exists() })
        assertTrue(newLog.exists())

        // images older than the day before yesterday's end, once 10000 are kept; not with free space left
        val tmp = File(PathConstant.localTmpDir).apply { mkdirs() }
        val old = (1..10).map { File(tmp, "old_$it.jpg").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 3 * day) } }
        repeat(9_999 - tmp.list()!!.size) { File(tmp, "new_$it.jpg").writeText("x") }
        AiMatchLog.checkLocalImageCache()
        AiMatchLog.checkLocalAvailableMemory() // this disk has more than 300 MB free
        TestHost.await(1_500) { false }
        assertTrue(old.all { it.exists() })
        File(tmp, "new.jpg").writeText("x")
        AiMatchLog.checkLocalImageCache()
        assertTrue(TestHost.await { old.none { it.exists() } })
        assertEquals(9_990, tmp.list()!!.size)

        // match-log rows: more than 10000 older than the day before yesterday's end
        val oldAt = ((System.currentTimeMillis() - 3 * day) / 1000).toString()
        fun insertOld(k: Int) = AppDatabase.getInstance().runInTransaction {
            repeat(k) { dao.insert(LogMatchInfo().apply { image_md5 = "m$it"; created_at = oldAt }) }
        }
        insertOld(10_000)
        AiMatchLog.checkMatchLogCache()
        TestHost.await(1_500) { false }
        assertEquals(10_000, count(oldAt))
        insertOld(1)
        AiMatchLog.checkMatchLogCache()
        assertTrue(TestHost.await { count(oldAt) == 5_000 })
    }
}
