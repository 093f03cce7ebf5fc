/*
 * Tests SDK start-up through YoYoUtils.init in name order, and each test builds on the state the
 * previous one left. b_ binds and inits with activation refused and leaves scale data buffered.
 * bb_ starts the engines without a key. c_ starts them for real and sees the buffer forwarded. d_
 * re-inits. e_ tears down. f_ overlaps unInit with a new init. mainView reads YoYoUtils' private
 * static field by reflection, so tests can tell whether a view exists and whether it is the same
 * object as before.
 */
package cn.calmebex.yoyolib.libs

import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.TestSdk
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.libs.bean.request.InitRequest
import cn.calmebex.yoyolib.libs.bean.request.ScaleDataRequest
import cn.calmebex.yoyolib.libs.bean.response.MatchingReply
import cn.calmebex.yoyolib.libs.callback.IYoYoAiListener
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.DownloadUtils
import cn.calmebex.yoyolib.utils.PathConstant
import com.norroro.engine.combean.RecogOutputBean
import com.vallaria.ui.common.enums.PriceUnitTypeEnum
import com.vallaria.ui.common.enums.ScaleTypeEnum
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import java.io.File

/** SDK start: init's argument checks, the start against the stand-ins, re-init, engines' start, unInit. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class InitTest {
    /**
     * Either value may be null or empty, so the refusal paths can be reached.
     */
    private fun request(code: String?, key: String?) = InitRequest().apply { this.code = code; this.key = key }

    @Test
    fun a_badArgumentsAreRefused() {
        // Refusals are told apart by their msg text, which is compared verbatim.
        assertEquals("当前传入的context为null", YoYoUtils.init(null, request("c", "k"), null).msg)
        assertEquals("当前传入的initRequest为null", YoYoUtils.init(TestHost.app, null, null).msg)
        val reply = YoYoUtils.init(TestHost.app, request("", "k"), null)
        assertEquals(ReplyCode.ErrParams, reply.code)
        assertEquals("请配置正确的code和key", reply.msg)
        // Matching before a successful init reports ErrNotInit.
        assertEquals(ReplyCode.ErrNotInit, YoYoUtils.aiMatching(null).code)
    }

    @Test
    fun b_initBindsServiceAndActivationStaysRefused() {
        // The cloud, the camera and CameraService must be in place before init, since init binds
        // the service and asks for activation.
        TestSdk.host()
        var resInit = false
        // The trailing lambda has already run by the time init returns, as the next assertions
        // show.
        val reply = YoYoUtils.init(TestHost.app, request("V001", "K001"), TestSdk.listener, TestSdk.config()) { resInit = true }
        assertEquals(ReplyCode.Success, reply.code)
        assertTrue(resInit)
        assertTrue(TestHost.await { TestSdk.active.isNotEmpty() && YoYoUtils.isIsServiceConnect() })
        // The cloud answers "not active", so the activation reply is ErrNotActivate and no
        // onEventInit has been sent yet.
        assertEquals(ReplyCode.ErrNotActivate, TestSdk.active[0].code)
        assertTrue(TestSdk.inits.isEmpty())
        // data sent before the SDK is ready is kept in the temp file
        YoYoUtils.setScaleData(ScaleDataRequest().apply {
            data = listOf(YoYoItemInfo().apply { plu = "101"; itemName = "西红柿"; unitType = PriceUnitTypeEnum.Weight })
            scaleType = ScaleTypeEnum.All
        })
        // The dictionary stays empty because the data only went to the temp file.
        assertTrue(DictionaryUtil.getInstance().getAllItemInfo().isEmpty())
    }

    @Test
    fun bb_withoutTheEngineKeyInitFailsAndDataStaysBuffered() {
        // without the engine key recognition does not start, and the host is told so
        DownloadUtils.initSo()
        // No setAiKey call comes first, so only the keyless start can answer here.
        assertTrue(TestHost.await { TestSdk.inits.isNotEmpty() })
        assertEquals(ReplyCode.ErrNotInitSo, TestSdk.inits.single().code)
        // the failed start leaves the data from b_ in the temp file for the engines' real start
        assertTrue(File(PathConstant.scaleDataTemp).let { it.isFile && "西红柿" in it.readText() })
    }

    @Test
    fun c_enginesStartBehindTheCheckAndBufferedDataIsForwarded() {
        // startEngines skips init because b_ filled active; it stores the key, calls initSo and
        // waits for a Success init reply.
        TestSdk.startEngines()
        // The last init reply is checked, because bb_'s ErrNotInitSo comes earlier in the same
        // list.
        assertEquals(ReplyCode.Success, TestSdk.inits.last().code)
        // PLU 101 was sent in b_ before the SDK was ready; it reaching the dictionary shows the
        // temp file was forwarded.
        assertTrue(TestHost.await { DictionaryUtil.getInstance().findItemInfoByPlu("101") != null })
        // Any non-null map-rule result shows that engine is up.
        assertNotNull(YoYoAidlUtil.getInstance().getSkuOutputMapRule(probe()))
    }

    @Test
    fun d_secondInitKeepsTheViewAndReplaysReplies() {
        val seen = mutableListOf<Reply<*>>()
        val listener = object : IYoYoAiListener {
            override fun onEventAIMatching(reply: Reply<MatchingReply>) {}
            override fun onEventInit(reply: Reply<*>) { seen += reply }
            override fun onEventActive(reply: Reply<*>) { seen += reply }
        }
        // The view left by the first init, captured so the second init can be checked against it.
        val view = mainView()
        assertEquals(ReplyCode.Success, YoYoUtils.init(TestHost.app, request("V001", "K001"), listener).code)
        assertTrue(view === mainView())
        // The new listener is given the earlier replies again in order: the refused activation,
        // then the successful init.
        assertEquals(listOf(ReplyCode.ErrNotActivate, ReplyCode.Success), seen.map { it.code })
    }

    @Test
    fun e_unInitReleasesEnginesAndDropsTheView() {
        // unInit answers Success at once; the teardown itself follows asynchronously.
        assertEquals(ReplyCode.Success, YoYoUtils.unInit().code)
        // the teardown runs on the executor: the view goes first, then the map-rule and recognition engines
        assertTrue(TestHost.await { mainView() == null && YoYoAidlUtil.getInstance().runInferenceCommon(frame) == null })
        // After teardown matching reports ErrNotInit again, as it did before any init.
        assertEquals(ReplyCode.ErrNotInit, YoYoUtils.aiMatching(null).code)
        // The map-rule engine is released too, so it returns null rather than failing.
        assertNull(YoYoAidlUtil.getInstance().getSkuOutputMapRule(RecogOutputBean()))
    }

    @Test
    fun f_initRightAfterUnInitBuildsANewView() {
        TestSdk.host()
        YoYoUtils.init(TestHost.app, request("V001", "K001"), TestSdk.listener)
        // The view from this init, which the teardown below must drop.
        val old = mainView()!!
        // the teardown waits on EventBus' lock (its first step), as a slow one would, until init has run
        synchronized(EventBus.getDefault()) {
            YoYoUtils.unInit()
            YoYoUtils.init(TestHost.app, request("V001", "K001"), TestSdk.listener)
        }
        val view = mainView()
        // init built a fresh view instead of keeping the one about to be torn down.
        assertTrue(view != null && view !== old)
        // Once the lock is released the teardown unregisters the old view only.
        assertTrue(TestHost.await { !EventBus.getDefault().isRegistered(old) })
        // The teardown left the new view in place.
        assertTrue(view === mainView())
    }

    private val frame = javaClass.getResource("/camera/frame1_tomato.jpg")!!.readBytes()

    private fun probe() = YoYoAidlUtil.getInstance().runInferenceCommon(frame)!!

    /**
     * Reads a static field, hence get(null); returns null when there is no view.
     */
    private fun mainView(): Any? = YoYoUtils::class.java.getDeclaredField("mainView").apply { isAccessible = true }.get(null)
}
