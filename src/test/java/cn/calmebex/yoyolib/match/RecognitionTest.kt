/*
 * Drives matching, marking and learning through YoYoUtils with the engines up, in name order.
 * Later tests rely on earlier ones: e_ uses the log rows written by b_ and c_ and the matching tag
 * c_ stores in lettuceTag. start() does the set-up only while no Success init has been seen.
 * ranked gives the engine's own ranking for a frame, used as the expected order. showOnly limits
 * the camera to one frame. match sends a request and returns only the listener reply it caused.
 */
package cn.calmebex.yoyolib.match

import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.data.db.AppDatabase
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.bean.request.AIMatchingRequest
import cn.calmebex.yoyolib.libs.bean.request.AiMarkRequest
import cn.calmebex.yoyolib.libs.bean.request.DealLearnDataMapRuleRequest
import cn.calmebex.yoyolib.libs.bean.request.ImageMarkInfoRequest
import cn.calmebex.yoyolib.libs.bean.request.LearnModeRequest
import cn.calmebex.yoyolib.libs.bean.request.ScaleDataRequest
import cn.calmebex.yoyolib.libs.bean.response.MatchingReply
import cn.calmebex.yoyolib.match.info.ConvertLog2LearnDataInfo
import cn.calmebex.yoyolib.match.log.UploadLogManager
import cn.calmebex.yoyolib.utils.DaoUtils
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.WeightUtil
import cn.calmebex.yoyolib.view.DotView
import cn.calmebex.yoyolib.libs.bean.request.CameraAreaRequest
import cn.calmebex.yoyolib.libs.enums.CameraModeEnum
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyobase.App
import android.view.MotionEvent
import com.norroro.engine.enums.MapMarkModeType
import com.norroro.engine.enums.MapSkuFeatSpaceProcessModeType
import com.vallaria.ui.common.enums.MarkTypeEnum
import com.vallaria.ui.common.enums.PriceUnitTypeEnum
import com.vallaria.ui.common.enums.RecognitionModelEnum
import com.vallaria.ui.common.enums.ScaleTypeEnum
import com.vallaria.ui.common.enums.WeightStableEnum
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ScBaseConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** Recognition through YoYoUtils, on a SDK whose engines are up. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class RecognitionTest {
    companion object {
        /**
         * Kept in the companion because JUnit builds a new test instance for every test method, so
         * an instance field set in c_ would be gone in e_.
         */
        var lettuceTag = ""
    }
    private val aidl get() = YoYoAidlUtil.getInstance()
    /**
     * The resource image as a File, so tests can read its bytes, copy it or pass its path.
     */
    private fun image(name: String) = File(javaClass.getResource("/camera/$name")!!.toURI())
    private val tomato get() = image("frame1_tomato.jpg")
    private val lettuce get() = image("frame2_lettuce.jpg")
    private val plum get() = image("frame3_plum.jpg")

    /** The camera serves only [frame] from now on. */
    private fun showOnly(frame: File) {
        // A new directory on every call, so frames copied by earlier calls are not served.
        val dir = Files.createTempDirectory("cam").toFile()
        // A copy keeps the file's name, and the directory holds that one frame.
        frame.copyTo(File(dir, frame.name))
        System.setProperty("yoyo.camera.dir", dir.path)
    }

    /**
     * The map rule's PLU codes for the frame, in rank order; the !! fails the test if the engines
     * are down.
     */
    private fun ranked(frame: File) = aidl.getSkuOutputMapRule(aidl.runInferenceCommon(frame.readBytes()))!!.skuList.map { it.skuCode }

    private fun start() {
        // Returns early once any Success init has been seen, so the set-up runs once even though
        // every test calls start().
        if (TestSdk.inits.any { it.code == ReplyCode.Success }) return
        TestSdk.startEngines()
        val items = listOf("1001" to "番茄", "1002" to "生菜", "1003" to "李子").map { (plu, name) ->
            YoYoItemInfo().apply { this.plu = plu; itemName = name; isOn = 1; isLock = 0; unitType = PriceUnitTypeEnum.Weight }
        }
        // The three PLUs are sent as weight-priced scale data, as a host would send them, and are
        // not written to the dictionary directly.
        YoYoUtils.setScaleData(ScaleDataRequest().apply { data = items; scaleType = ScaleTypeEnum.All })
        // Waits until the data has been forwarded and the ranking covers all three PLUs.
        assertTrue(TestHost.await { ranked(tomato).size == 3 })
        // The test begins behind the activation check (the stand-in cloud reports "not active").
        ScBaseConfig.isActivateStatusAi = true
    }

    private fun match(type: RecognitionModelEnum = RecognitionModelEnum.Forcibly, learn: Boolean = false,
                      weight: Int = 300, stable: WeightStableEnum? = null): Reply<MatchingReply>? {
        // The listener's list only grows, so the count taken here makes drop(before) pick only
        // replies this call caused.
        val before = TestSdk.matches.size
        val code = YoYoUtils.aiMatching(AIMatchingRequest().apply {
            this.type = type; isLearnMode = learn; this.weight = weight; this.stable = stable
        }).code
        // aiMatching accepts the request at once; the result comes later through
        // onEventAIMatching.
        assertEquals(ReplyCode.Success, code)
        // The shorter wait is for light or stable-weight requests, the cases g_ expects may give
        // no reply; other requests get 5 s.
        TestHost.await(if (weight < 50 || stable == WeightStableEnum.WeightStable) 1500 else 5000) { TestSdk.matches.size > before }
        TestHost.await(350) { false } // forceMatch's 300 ms debounce
        // Null when no reply came within the wait.
        return TestSdk.matches.drop(before).firstOrNull()
    }

    @Test
    fun a_beforeInitNotInit() {
        assertEquals(ReplyCode.ErrNotInit, YoYoUtils.aiMatching(AIMatchingRequest().apply { type = RecognitionModelEnum.Forcibly }).code)
        assertEquals(ReplyCode.ErrNotInit, YoYoUtils.aiMark(AiMarkRequest()).code)
    }

    @Test
    fun b_forcedMatchRankedTruncatedAndLogged() {
        start()
        // The flag is cleared only for this one call and set again right after.
        ScBaseConfig.isActivateStatusAi = false
        assertNull(match()) // without the activation flag forceMatch refuses
        ScBaseConfig.isActivateStatusAi = true
        showOnly(tomato)
        // Limits plus to the first two ranked PLUs.
        YoYoUtils.setAiMatchingNumber(2)
        val reply = match(learn = true)!!
        assertEquals(ReplyCode.Success, reply.code)
        with(reply.data!!) {
            assertEquals(ranked(tomato).take(2), plus)
            // The reply's matchingTag keys the stored recognition that marks and learning later
            // look up.
            assertTrue(AiMatchManager.outputAndRecordIdMap.containsKey(matchingTag))
            // The saved match image must be the frame the camera served.
            assertTrue(File(imagePath!!).readBytes().contentEquals(tomato.readBytes()))
        }
        YoYoUtils.setAiMatchingNumber(5)
        // With the limit at 5 and only 3 PLUs, the full ranking comes back.
        assertEquals(ranked(tomato), match()!!.data!!.plus)
        val dao = AppDatabase.getInstance().logMatchInfoDao
        // Two log rows after two matches that were answered; the refused first call added none.
        assertTrue(TestHost.await { dao.logInfo.size == 2 })
        // 300 is match's default weight.
        assertEquals(300, dao.logInfo[1].weight)
        // The first row's filename is the first reply's image path.
        assertEquals(reply.data!!.imagePath, dao.logInfo[0].filename)
    }

    @Test
    fun c_markLearnsTheChoice() {
        start()
        showOnly(lettuce)
        // Kept in the companion for e_.
        val tag = match()!!.data!!.matchingTag!!.also { lettuceTag = it }
        // The last-ranked PLU is chosen, so a mark that works must move it to the top.
        val chosen = ranked(lettuce).last()
        val mark = AiMarkRequest().apply {
            plu = chosen; matchingTag = tag; type = MarkTypeEnum.Search; priceUnit = PriceUnitTypeEnum.Weight
            amount = 560; weight = 300; operatorName = "op"
        }
        // A mark without a PLU is refused with ErrParams.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.aiMark(AiMarkRequest().apply { matchingTag = tag; type = MarkTypeEnum.Search }).code)
        val dao = AppDatabase.getInstance().logMatchInfoDao
        // This test's match is the third logged so far, after b_'s two rows.
        assertTrue(TestHost.await { dao.logInfo.size == 3 }) // the row is saved in the background
        assertEquals(ReplyCode.Success, YoYoUtils.aiMark(mark).code)
        // The marked PLU now ranks first for the same frame.
        assertEquals(chosen, match()!!.data!!.plus!![0])
        // The mark fills the match's log row: PLU, choice type and amount.
        with(dao.logInfo[2]) {
            assertEquals(chosen, sku_code)
            assertEquals(MarkTypeEnum.Search.code, choose_result_type)
            assertEquals(560, amount)
        }
        // learnable rows: the marked ones with their image
        assertEquals(listOf(chosen), YoYoUtils.queryLearnLogV2().map { it.sku_code }.distinct())
    }

    @Test
    fun d_studyDataLearnedForThePlu() {
        start()
        // Wraps each image path in an ImageMarkInfoRequest.
        fun learn(plu: String?, vararg files: File) = YoYoUtils.saveStudyData(LearnModeRequest().apply {
            this.plu = plu; matchings = files.map { ImageMarkInfoRequest().apply { imagePath = it.path } }
        })
        // No images: refused, and the reason is compared by message text.
        assertEquals("学习数据不正确", learn("1003").msg)
        // A PLU missing from the dictionary is refused, also by message text.
        assertEquals("商品信息不存在", learn("9999", plum).msg)
        val plu = ranked(plum).last()
        // Two copies of the same image learned for the last-ranked PLU.
        assertEquals(ReplyCode.Success, learn(plu, plum, plum).code)
        // Learning lifts that PLU to the top for the frame.
        assertEquals(plu, ranked(plum)[0])
    }

    @Test
    fun e_logToLearnDataAndLearnDataMapRule() {
        start()
        // A row b_ logged whose saved image is the tomato frame.
        val logged = AppDatabase.getInstance().logMatchInfoDao.logInfo.first { File(it.filename).readBytes().contentEquals(tomato.readBytes()) }
        val plu = ranked(tomato).last()
        // Learning from the logged image in learning mode, with the PLU currently ranked last.
        YoYoUtils.createLearnedDataByLog(ConvertLog2LearnDataInfo(logged.filename, plu, MapMarkModeType.LEARNING_MODE.type))
        // After learning, that PLU ranks first.
        assertEquals(plu, ranked(tomato)[0])

        // lettuce's recognition of c_, marked there, is corrected to another PLU
        val item = listOf(DictionaryUtil.getInstance().findItemInfoByPlu(ranked(lettuce).last())!!)
        // The feature-update mode used for all three calls below.
        val update = MapSkuFeatSpaceProcessModeType.UPDATE_SKU_FEATURE.type
        // An unknown matching tag is refused.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.dealLearnDataMapRule(DealLearnDataMapRuleRequest("42", item, update)).code)
        // An empty item list is refused.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.dealLearnDataMapRule(DealLearnDataMapRuleRequest(lettuceTag, emptyList(), update)).code)
        // With c_'s tag and the last-ranked PLU's item the update is accepted.
        assertEquals(ReplyCode.Success, YoYoUtils.dealLearnDataMapRule(DealLearnDataMapRuleRequest(lettuceTag, item, update)).code)
        // The corrected PLU now ranks first for lettuce.
        assertEquals(item[0].plu, ranked(lettuce)[0])
    }

    @Test
    fun f_cameraModeAndCrop() {
        start()
        // the camera mode's stream limit is taken on the camera's next start, in the CameraService process
        YoYoUtils.setCameraMode(CameraModeEnum.Mode1)
        // Re-plugging and restarting the service gives the camera a new start, which is when the
        // mode is read.
        TestHost.plugCamera()
        TestHost.startCameraService()
        // Mode1 caps the stream at 1280x720 at 30.
        assertTrue(TestHost.await { aidl.cameraInfo().endsWith("(max 1280x720@30)") })
        // a mode another process stored (the file changed under this one) is read anew
        val stored = File(App.dataDir, "shared_prefs/yoyo_sdk_record.xml")
        // Changes the stored mode from 1 to 2 in the prefs XML itself.
        stored.writeText(stored.readText().replace("\"cameraMode\" value=\"1\"", "\"cameraMode\" value=\"2\""))
        // The modified time is set 5 s ahead so the file counts as changed since it was last read.
        stored.setLastModified(System.currentTimeMillis() + 5000)
        TestHost.startCameraService()
        // Mode2 caps the stream at 640x480 at 30.
        assertTrue(TestHost.await { aidl.cameraInfo().endsWith("(max 640x480@30)") })
        // Builds an upright rectangle from its top-left and bottom-right corners.
        fun area(ltx: Int, lty: Int, rbx: Int, rby: Int) = YoYoUtils.setCameraArea(CameraAreaRequest().apply {
            leftTopX = ltx; leftTopY = lty; rightTopX = rbx; rightTopY = lty
            rightBottomX = rbx; rightBottomY = rby; leftBottomX = ltx; leftBottomY = rby
        }).code
        // This area is refused with ErrParams.
        assertEquals(ReplyCode.ErrParams, area(0, 0, 1921, 1080))
        // A 32x24 area is accepted.
        assertEquals(ReplyCode.Success, area(32, 24, 64, 48))
        showOnly(plum)
        val tag = match()!!.data!!.matchingTag!!
        // The features of the recognition that the match stored.
        val used = AiMatchManager.outputAndRecordIdMap[tag]!!.vecFeat[0]!!.data
        // The match used the stored crop: its features equal a direct inference on the same four
        // corners.
        assertTrue(used.contentEquals(aidl.runInferenceCommon(32, 24, 64, 24, 32, 48, 64, 48)!!.vecFeat[0]!!.data))
        // An all-zero crop gives other features, so the comparison above is not trivially true.
        assertFalse(used.contentEquals(aidl.runInferenceCommon(0, 0, 0, 0, 0, 0, 0, 0)!!.vecFeat[0]!!.data))

        // DotView shows the stored crop and saves a dragged corner where matching reads it.
        assertEquals(ReplyCode.Success, area(400, 300, 1600, 900))
        // Laid out at 1920x1080 so touch coordinates fall on the crop's 400 to 1600 by 300 to 900
        // corners.
        val dots = DotView(TestHost.app).apply { layout(0, 0, 1920, 1080) }
        // Touching down near the stored bottom-right corner (1600,900) picks that corner.
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1610f, 890f, 0))
        // Dragging moves the corner to (1500,800).
        dots.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1500f, 800f, 0))
        // Only the third pair changed; the others are the stored corners.
        assertEquals("400.0,300.0,1600.0,300.0,1500.0,800.0,400.0,900.0", SharedRecordUtil.getInstance().cropPoint)
        // savePoint copies the dragged crop into AiMatchManager, where matching reads it.
        YoYoUtils.savePoint()
        assertEquals(listOf(400, 300, 1600, 300, 1500, 800, 400, 900), with(AiMatchManager) { listOf(x1, y1, x2, y2, x3, y3, x4, y4) })
    }

    @Test
    fun g_weightRuleStartsMatching() {
        start()
        // A minimum of 1 g is refused and 50 g accepted.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.setMinimumIdentificationGram(1).code)
        assertEquals(ReplyCode.Success, YoYoUtils.setMinimumIdentificationGram(50).code)
        // Speed 0, so the first touch of goods can start a match, unlike speed 2 in h_.
        YoYoUtils.setDistinguishSpeed(0)
        // Normal mode lets weight and stability decide whether a match starts, unlike Forcibly.
        val normal = RecognitionModelEnum.Normal
        assertNull(match(normal, weight = 40, stable = WeightStableEnum.WeightStable)) // below the minimum
        assertNotNull(match(normal, weight = 200, stable = WeightStableEnum.WeightNotStable)) // goods touch the tray
        assertNotNull(match(normal, weight = 200, stable = WeightStableEnum.WeightStable)) // first stable weight
        assertNull(match(normal, weight = 200, stable = WeightStableEnum.WeightStable)) // already recognised
    }

    @Test
    fun h_weightMonitorRule() {
        // Sets the rule for the direct WeightUtil calls; it uses no engines, so start() is not
        // needed.
        YoYoUtils.setMinimumIdentificationGram(20)
        YoYoUtils.setDistinguishSpeed(2) // steady mode: no capture on the first touch
        val w = WeightUtil
        // Zero weight never starts a capture.
        assertEquals(-1, w.weightMonitor(0, true))
        // 100 and 150 arrive as changes; the repeated 150 starts a capture, returning 1.
        assertEquals(listOf(-1, -1, 1), listOf(w.weightMonitor(100, false), w.weightMonitor(150, false), w.weightMonitor(150, false)))
        assertEquals(-1, w.weightMonitor(150, true)) // this load was already captured
        // after a capture, three changes of more than 5 g and 3 % and then a stable weight start the next one
        assertEquals(listOf(-1, -1, -1, 1), listOf(w.weightMonitor(170, false), w.weightMonitor(190, false), w.weightMonitor(210, false), w.weightMonitor(210, true)))
        // The also-block runs the 214 and 216 readings after 212's answer is taken, so only 212's
        // answer is checked.
        assertEquals(-1, w.weightMonitor(212, false).also { w.weightMonitor(214, false); w.weightMonitor(216, false) })
        assertEquals(-1, w.weightMonitor(216, true)) // changes of 2 g do not count
    }

    @Test
    fun i_aReplyKeepsItsPlusAfterTheNextMatch() {
        // a reply the host keeps is not changed by the next recognition
        start()
        showOnly(tomato)
        // The first reply's data object, kept while the next match runs.
        val first = match()!!.data!!
        showOnly(lettuce)
        assertEquals(ranked(lettuce), match()!!.data!!.plus)
        // The kept reply still holds the tomato ranking.
        assertEquals(ranked(tomato), first.plus)
    }

    @Test
    fun z_databaseErrorGivesNoLearnRowsAndPausesTheUploads() {
        // Dropping the table makes every later query on it fail.
        AppDatabase.getInstance().openHelper.writableDatabase.execSQL("DROP TABLE LogMatchInfo")
        // The failed query yields an empty list rather than an exception.
        assertEquals(0, YoYoUtils.queryLearnLogV2().size)

        // within an upload tick the queue goes on to its next image, until the database check (DaoUtils)
        // finds the database broken
        UploadLogManager.doPrintTime()
        // With only the log table gone, the queue still moves to its next image.
        assertTrue(UploadLogManager.canUploadNextOne())
        AppDatabase.getInstance().openHelper.writableDatabase.execSQL("DROP TABLE OnlineState")
        // The database check runs after OnlineState is dropped as well.
        DaoUtils.checkRoomVersion()
        // Each poll runs another upload tick until the queue stops going on to a next image.
        assertTrue(TestHost.await { UploadLogManager.doPrintTime(); !UploadLogManager.canUploadNextOne() })
    }
}
