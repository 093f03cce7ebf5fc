/*
 * Runs the data calls of YoYoUtils against a started SDK and checks two results: the items written
 * to the data file under PathConstant.dataPath, and the map-rule engine's ranking for three camera
 * frames. The tests run in name order and share state. a_ starts the engines and transfers four
 * items. Each later test calls start(), which transfers the three base items again only when PLU
 * 1001 is missing, as it is after b_ ends with a Clear. Learning marks a recognition's recogID
 * with a PLU through matchOptMapRule, and rank reads the resulting order back.
 */
package cn.calmebex.yoyolib.utils

import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.bean.request.DeleteSkuLearningRequest
import cn.calmebex.yoyolib.libs.bean.request.MatchYoYoIconRequest
import cn.calmebex.yoyolib.libs.bean.request.ScaleDataRequest
import cn.calmebex.yoyolib.libs.bean.request.StudyDataRequest
import cn.calmebex.yoyolib.libs.bean.request.SyncStudySkuMapRequest
import cn.calmebex.yoyolib.libs.bean.request.UpdateSkuRequest
import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import cn.calmebex.yoyolib.match.icon.IconMatchUtils
import com.norroro.engine.enums.MapMarkModeType
import com.vallaria.ui.common.enums.PriceUnitTypeEnum
import com.vallaria.ui.common.enums.ScaleTypeEnum
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.YoyoNetUtils
import com.vallaria.yoyonet.bean.info.ErrorInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import standin.MainScaleServer
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

/** The data calls of YoYoUtils, from the engines' start (behind the activation check). */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class DataTest {
    /**
     * Getters, so each use asks getInstance again instead of keeping an instance from
     * construction.
     */
    private val aidl get() = YoYoAidlUtil.getInstance()
    private val dict get() = DictionaryUtil.getInstance()
    /**
     * Indexes 0, 1 and 2 are the frames that rank and learn take; a missing resource fails at the
     * !! before any test runs.
     */
    private val frames = listOf("frame1_tomato.jpg", "frame2_lettuce.jpg", "frame3_plum.jpg")
        .map { javaClass.getResource("/camera/$it")!!.readBytes() }

    /**
     * itemCode repeats the PLU and the price is fixed at 100. In a_, PLU 1009 is sent with the
     * default lock of -1 and is read back locked, so the stored lock is set on transfer, not by
     * this argument.
     */
    private fun item(plu: String, name: String, unit: PriceUnitTypeEnum? = PriceUnitTypeEnum.Piece, lock: Int = -1) =
        YoYoItemInfo().apply { this.plu = plu; itemName = name; itemCode = plu; unitPrice = 100; unitType = unit; isLock = lock }

    /**
     * Returns setScaleData's Reply. As the tests show, All stores exactly the items given,
     * Increments adds new PLUs and updates existing ones while keeping the rest, and Clear with no
     * items empties the dictionary and deletes the data file.
     */
    private fun transfer(type: ScaleTypeEnum, vararg items: YoYoItemInfo) =
        YoYoUtils.setScaleData(ScaleDataRequest().apply { data = items.toList(); scaleType = type })

    /** The map-rule engine's ranking for a camera frame. */
    private fun rank(frame: Int) = aidl.getSkuOutputMapRule(aidl.runInferenceCommon(frames[frame]))!!.skuList.map { it.skuCode }

    /**
     * associateBy keeps the last entry when the file holds a PLU twice.
     */
    private fun stored() = YoyoFileUtils.readLocationData(PathConstant.dataPath).associateBy { it.plu }

    /**
     * Starts the engines only when TestSdk.inits is empty. It awaits both the file and the ranking
     * because a transfer reaches them asynchronously.
     */
    private fun start() {
        if (TestSdk.inits.isEmpty()) TestSdk.startEngines()
        if (dict.findItemInfoByPlu("1001") == null) {
            transfer(ScaleTypeEnum.All, item("1001", "番茄"), item("1002", "生菜"), item("1003", "李子"))
            assertTrue(TestHost.await { stored().size == 3 && rank(0).containsAll(listOf("1001", "1002", "1003")) })
        }
    }

    /**
     * The inference result is needed twice: its recogID ties the mark to that frame, and 0 from
     * matchOptMapRule means the mark was taken.
     */
    private fun learn(frame: Int, plu: String) =
        assertEquals(0, aidl.matchOptMapRule(aidl.runInferenceCommon(frames[frame])!!.recogID, plu, MapMarkModeType.LEARNING_MODE.type))

    @Test
    fun a_scaleDataStoredWithUnitTypeAndLock() {
        // a_ is first in name order, so it starts the engines itself instead of going through
        // start().
        TestSdk.startEngines()
        assertEquals(ReplyCode.Success, transfer(ScaleTypeEnum.All, item("1001", "番茄"), item("1002", "生菜"),
            item("1003", "李子", PriceUnitTypeEnum.Weight), item("1009", "购物袋")).code)
        // Four items are stored but only three are ranked, because the locked 1009 is left out of
        // the engine.
        assertTrue(TestHost.await { stored().size == 4 && rank(0).size == 3 })
        // data.txt round trip: unit type and the lock taken from the cloud's black keywords.
        val back = stored()
        assertEquals(PriceUnitTypeEnum.Weight, back["1003"]!!.unitType)
        assertEquals(PriceUnitTypeEnum.Piece, back["1001"]!!.unitType)
        assertEquals(1, back["1009"]!!.isLock)
        assertEquals(setOf("1001", "1002", "1003"), rank(0).toSet()) // the locked bag is not ranked
    }

    @Test
    fun b_transferTypesAndNetworkCallbacks() {
        start()
        // Increments changes 1002 to Weight and adds 1004; the next assertion shows 1001 and 1003
        // are kept.
        transfer(ScaleTypeEnum.Increments, item("1004", "土豆"), item("1002", "生菜", PriceUnitTypeEnum.Weight))
        assertTrue(TestHost.await { stored()["1002"]?.unitType == PriceUnitTypeEnum.Weight && "1004" in rank(0) })
        assertTrue(stored().keys.containsAll(listOf("1001", "1003", "1004")))

        // The network module's callbacks reach the same manager.
        val net = YoyoNetUtils.netCallback
        // The callback takes the scale's JSON, and scaleFinish ends the transfer. Price 500 with
        // weight_unit 1 is read back as unitPrice 1000.
        net.setScaleData("""{"data_list":[{"price":500,"price_unit":0,"plu_code":1005,"plu_name":"香蕉","weight_unit":1}]}""")
        net.scaleFinish()
        assertTrue(TestHost.await { stored()["1005"]?.unitPrice == 1000 && "1005" in rank(0) })
        // The PLUs arrive as a JSON array of numbers and are removed from both the data file and
        // the dictionary.
        net.deleteScaleData("[1004,1005]")
        assertTrue(TestHost.await { "1004" !in stored() && "1005" !in stored() })
        assertEquals(null, dict.findItemInfoByPlu("1005"))

        // After this Clear, the next test's start() finds no 1001 and transfers the base items
        // again.
        transfer(ScaleTypeEnum.Clear)
        assertTrue(TestHost.await { dict.getAllItemInfo().isEmpty() && !File(PathConstant.dataPath).exists() })
    }

    @Test
    fun c_skuStatusInBatches() {
        start()
        // An empty list is refused before anything is applied.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.updateSkuStatus(UpdateSkuRequest().apply { list = emptyList() }).code)
        // 1001 items: the SKU to lock is in the second batch of 1000.
        val others = (1..1000).map { item("9$it", "x$it").apply { isLock = 0; isOn = 1 } }
        // The SKU to lock is item 1001 of 1001, so it falls in the second batch of 1000.
        val lock = UpdateSkuRequest().apply { tag = 0; list = others + item("1002", "生菜").apply { isLock = 1; isOn = 1 } }
        assertEquals(ReplyCode.Success, YoYoUtils.updateSkuStatus(lock).code)
        // Checked without waiting: the lock already applies when updateSkuStatus returns.
        assertFalse("1002" in rank(1))
        // A one-item list with isLock 0 is enough to bring 1002 back into the ranking.
        YoYoUtils.updateSkuStatus(UpdateSkuRequest().apply { list = listOf(item("1002", "生菜").apply { isLock = 0; isOn = 1 }) })
        assertTrue("1002" in rank(1))
    }

    @Test
    fun d_realTimeLearningAndDeleteLearning() {
        start()
        val normal = MapMarkModeType.NORMAL_MODE.type
        // After this mark, 1001 also ranks first for frame 2, which has not been learned yet.
        learn(0, "1001") // learned SKUs rank before the others
        // Turns off learning from the operator's normal-mode marks; the next two lines show the
        // mark on frame 2 has no effect.
        assertEquals(ReplyCode.Success, YoYoUtils.matchLearningRealMapRule(false).code)
        aidl.matchOptMapRule(aidl.runInferenceCommon(frames[2])!!.recogID, "1003", normal)
        assertEquals("1001", rank(2)[0]) // the operator's mark is not learned while it is off
        // Back on, the same normal-mode mark moves 1003 to first place for frame 2.
        assertEquals(ReplyCode.Success, YoYoUtils.matchLearningRealMapRule(true).code)
        aidl.matchOptMapRule(aidl.runInferenceCommon(frames[2])!!.recogID, "1003", normal)
        assertEquals("1003", rank(2)[0])

        val delete = DeleteSkuLearningRequest().apply { yoItemInfo = item("1003", "李子") }
        // Deleting 1003's learning brings back the ranking set by the 1001 mark.
        assertEquals(ReplyCode.Success, YoYoUtils.deleteSkuLearningData(delete).code)
        assertEquals("1001", rank(2)[0]) // 1003 learned nothing any more
    }

    @Test
    fun e_studyDataRoundTripToAnotherRoot() {
        start()
        learn(0, "1001")
        learn(1, "1002")
        // EXPORT writes the learned data, and getStudyData returns it as bytes; a first byte of
        // 'P' is the start of a zip signature.
        assertEquals(ReplyCode.Success, YoYoUtils.dealMapDataManager(SetStudyModeType.EXPORT).code)
        val study = YoYoUtils.getStudyData().data!!
        assertTrue(study.size > 4 && study[0] == 'P'.code.toByte()) // a zip

        // Another SDK root: the map-rule engine starts again there, with nothing learned.
        PathConstant.path = Files.createTempDirectory("root2").toFile().path + File.separator
        // Restarting with the dictionary's current items makes the engine open its files under the
        // new root, where nothing has been learned yet.
        aidl.unInitMapRule()
        aidl.initMapRule(ArrayList(dict.getAllItemInfo().values))
        learn(2, "1003")
        // MERGER keeps this root's 1003 mark and adds the imported 1001 and 1002 marks.
        assertEquals(ReplyCode.Success, YoYoUtils.setStudyData(StudyDataRequest(study, SetStudyModeType.MERGER)).code)
        assertEquals(listOf("1001", "1002", "1003"), listOf(rank(0)[0], rank(1)[0], rank(2)[0]))
        // REPLACE drops what this root learned: frame 2 no longer ranks 1003 first, and the
        // pathSkuAdd folder is gone.
        assertEquals(ReplyCode.Success, YoYoUtils.setStudyData(StudyDataRequest(study, SetStudyModeType.REPLACE)).code)
        assertEquals(listOf("1001", "1002"), listOf(rank(0)[0], rank(1)[0]))
        assertNotEquals("1003", rank(2)[0]) // replaced: what this root learned is gone
        assertFalse(File(PathConstant.pathSkuAdd).exists())
    }

    @Test
    fun f_syncFromMainScale() {
        start()
        // An address with an octet above 255 is refused with a message before any connection is
        // made.
        assertEquals("输入的IP地址不正确", YoYoUtils.onSyncStudySkuMap(SyncStudySkuMapRequest("300.1.2.3", 80, SetStudyModeType.MERGER)).msg)
        // The main scale's map: an export built by the SDK.
        learn(0, "1001")
        // The export folder copied here is what MainScaleServer serves as the main scale's map.
        YoYoUtils.dealMapDataManager(SetStudyModeType.EXPORT)
        val mapDir = Files.createTempDirectory("mainscale").toFile()
        File(PathConstant.pathSkuExport).listFiles()!!.forEach { it.copyTo(File(mapDir, it.name)) }
        val main = MainScaleServer(mapDir).start()

        // Removes 1001's learning and learns 1003 locally, so the ranking differs from the main
        // scale's before the sync.
        YoYoUtils.deleteSkuLearningData(DeleteSkuLearningRequest().apply { yoItemInfo = item("1001", "番茄") })
        learn(2, "1003")
        assertNotEquals("1001", rank(0)[0])
        // REPLACE from the main scale; the ranking changes asynchronously, so the check waits for
        // both frames.
        val reply = YoYoUtils.onSyncStudySkuMap(SyncStudySkuMapRequest("127.0.0.1", main.port, SetStudyModeType.REPLACE))
        assertEquals(ReplyCode.Success, reply.code)
        assertTrue(TestHost.await { rank(0)[0] == "1001" && rank(2)[0] != "1003" })
        main.stop()
    }

    @Test
    fun g_iconMatchLockStatusAndShopImages() {
        start()
        // Matching needs the keyword and icon table, which loads after the engines start.
        assertTrue(TestHost.await { IconMatchUtils.isInitIcon() }) // the cloud's keyword/icon table
        // Only 2001 finds a match, so skuItems holds just that item paired with the yoyo_code
        // Y0001.
        val reply = YoYoUtils.onMatchYoYoIconInfo(MatchYoYoIconRequest(listOf(item("2001", "红富士苹果"), item("2002", "白菜"))))
        assertEquals(ReplyCode.Success, reply.code)
        with(reply.data!!.skuItems.single()) { assertEquals(listOf("2001", "Y0001"), listOf(sku_code, yoyo_code)) }
        // A request where no item matches is answered ErrParams instead of an empty success.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.onMatchYoYoIconInfo(MatchYoYoIconRequest(listOf(item("2002", "白菜")))).code)

        // A blank name is refused; a name that matches no keyword is answered with false instead.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.getLockStatus("").code)
        assertEquals(listOf(true, false), listOf(YoYoUtils.getLockStatus("大号购物袋").data, YoYoUtils.getLockStatus("苹果").data))
        assertEquals(listOf("/icon/apple.png"), YoYoUtils.getShopImageList("苹果").data)
        assertEquals(ReplyCode.ErrParams, YoYoUtils.getShopImageList("白菜").code)

        // a transferred item's icon is fetched from the icon host into the shortcuts folder
        val icon = frames[0]
        // The icon is held at the path getShopImageList returned for the same keyword, so the
        // transfer below can download it.
        TestSdk.cloud.hold("icon/apple.png", icon)
        transfer(ScaleTypeEnum.Increments, item("2001", "红富士苹果"))
        // Transferring a matched item starts the icon download into pathShortCuts, keeping the
        // path the icon host uses.
        assertTrue(TestHost.await { File(PathConstant.pathShortCuts + "/icon/apple.png").let { it.isFile && it.readBytes().contentEquals(icon) } })
    }

    @Test
    fun h_failedLogUploadIsReportedAsFailure() {
        start()
        ScBaseConfig.isActivateStatusAi = true // the upload token is fetched only for an active device
        // A crash folder with one empty .xcrash file.
        val logs = Files.createTempDirectory("crash").toFile().apply { File(this, "empty.xcrash").createNewFile() }
        val replies = CopyOnWriteArrayList<Reply<*>>()
        // Both callbacks collect into the same list, so the test sees whichever path the upload
        // takes.
        uploadCrash(logs.path, object : HttpCallbackListener<Any> {
            override fun onEventActivitySuccess(reply: Reply<Any>) { replies += reply }
            override fun onEventActivityFailure(reply: Reply<ErrorInfo>) { replies += reply }
        })
        assertTrue(TestHost.await { replies.isNotEmpty() })
        // single() also checks that exactly one callback ran.
        assertNotEquals(ReplyCode.Success, replies.single().code) // Qiniu refuses the empty file
    }
}
