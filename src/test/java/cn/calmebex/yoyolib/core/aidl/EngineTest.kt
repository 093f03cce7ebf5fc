/*
 * Exercises the engine calls of YoYoAidlUtil and YoYoUtils against a CameraService started under
 * Robolectric, in name order a_ to h_, so the unbound check in a_ runs before anything is bound.
 * Every later test calls bind(), which returns at once once subProcessId is no longer -1 and
 * otherwise plugs the camera, sets the process id, starts CameraService and connects. frames holds
 * the resource JPEGs, so streams and recognition images can be compared by content. stopCamera and
 * onWorker set up the failure paths: a camera stopped through a restart event, and inference run
 * off the main thread under a 20 s limit.
 */
package cn.calmebex.yoyolib.core.aidl

import android.os.Looper
import cn.calmebex.scalesingle.jni.CameraUtils
import cn.calmebex.yoyolib.TestHost
import cn.calmebex.yoyolib.libs.YoYoUtils
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.DownloadUtils
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.setAiKey
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.enums.MapMarkModeType
import com.vallaria.yoyobase.event.postEvent
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.event.EventMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** The engines through YoYoAidlUtil / YoYoUtils, with the real CameraService bound. */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class EngineTest {
    /**
     * A getter, so every use reads the singleton as it is now rather than one captured when the
     * test instance was built.
     */
    private val aidl get() = YoYoAidlUtil.getInstance()
    /**
     * These come from the same /camera resource directory that plugCamera points the camera at, so
     * any stream or stored recognition image must equal one of them byte for byte.
     */
    private val frames = listOf("frame1_tomato.jpg", "frame2_lettuce.jpg", "frame3_plum.jpg")
        .map { javaClass.getResource("/camera/$it")!!.readBytes() }

    private fun bind() {
        // subProcessId stays -1 until a connection has reported the service's process, which is
        // the signal that binding is already done.
        if (aidl.subProcessId != -1) return
        TestHost.plugCamera()
        // ShadowProcess.setPid sets what Process.myPid returns here, and b_ expects
        // getSubProcessId to report this value.
        ShadowProcess.setPid(4321) // the service process's
        TestHost.startCameraService()
        aidl.connectYoYoService(TestHost.app)
        // Both conditions are needed: the process id arriving through the connection and the
        // camera answering Success. A test that started after only the first could still see
        // ErrCamera.
        assertTrue(TestHost.await { aidl.subProcessId != -1 && YoYoUtils.getCameraStream().code == ReplyCode.Success })
    }

    /** The camera stopped as CameraService stops it 3 s after a restart request (a failed inference's). */
    private fun stopCamera() {
        // The event carries the enum's ordinal as its int type.
        postEvent(EventMessage().apply { type = EventMessage.EventMessageType.EM_RESTART_CAMERA.ordinal })
        // Moves the main looper's clock 3 s ahead so the delayed stop runs without real waiting;
        // await then polls until the stream reports ErrCamera.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        TestHost.await { YoYoUtils.getCameraStream().code == ReplyCode.ErrCamera }
    }

    /** [job] on one worker thread, as on a binder thread; throws if it has not returned within 20 s. */
    private fun <T> onWorker(job: () -> T): T = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
        .submit(Callable(job)).get(20, TimeUnit.SECONDS)

    /**
     * Sorted first by name, so nothing is bound yet.
     */
    @Test
    fun a_unboundServiceGivesErrors() {
        assertEquals(ReplyCode.ErrCamera, YoYoUtils.getCameraStream().code)
        // Without a service the version call reports ErrParams rather than ErrCamera.
        assertEquals(ReplyCode.ErrParams, YoYoUtils.getSDKVersion().code)
    }

    @Test
    fun b_cameraStreamListAndProcess() {
        bind()
        val stream = YoYoUtils.getCameraStream().data!!.stream!!
        // Checked against all three frames, since which frame the camera is serving at that moment
        // is not fixed.
        assertTrue(frames.any { it.contentEquals(stream) })
        // A JSON array of device names; only the default device from plugCamera is on the bus.
        assertEquals("[\"/dev/bus/usb/001/002\"]", YoYoUtils.getUsbCameraList().data)
        assertEquals(4321, YoYoUtils.getSubProcessId())
    }

    @Test
    fun c_sdkVersion() {
        bind()
        // The host app's version.
        shadowOf(TestHost.app.packageManager).getInternalMutablePackageInfo(TestHost.app.packageName).versionName = "2.1"
        val reply = YoYoUtils.getSDKVersion()
        assertEquals(ReplyCode.Success, reply.code)
        with(reply.data!!) {
            assertEquals("2.1", sdkVersion)
            // The product name plugCamera gave, then the frame size.
            assertTrue(cameraVersion!!.startsWith("USB Camera:64x48"))
            assertEquals(CameraUtils.Version(), aidl.cameraVersion())
            assertTrue(identifyVersion!!.isNotEmpty() && matchingVersion!!.isNotEmpty() && machineVersion!!.isNotEmpty())
        }
    }

    @Test
    fun d_enginesRecogniseRankLearnAndSave() {
        bind()
        // The sku directory must exist before the dictionary writes to it and before the SAVE step
        // at the end, which the last assertion lists.
        File(PathConstant.pathSku).mkdirs()
        // Each PLU is on (isOn 1) and unlocked (isLock 0), and the map rule later ranks all three.
        listOf("1001" to "番茄", "1002" to "生菜", "1003" to "李子").forEach { (plu, name) ->
            DictionaryUtil.getInstance().updateItem(false, YoYoItemInfo().apply { this.plu = plu; itemName = name; isOn = 1; isLock = 0 })
        }
        // Before the engines' start: no map-rule result and no image, as null (not a thrown NPE).
        assertNull(aidl.getSkuOutputMapRule(RecogOutputBean()))
        assertNull(aidl.recogJpegData(1L))
        // The key has to be stored before initSo, because InitTest's bb_ shows initSo without it
        // failing with ErrNotInitSo.
        setAiKey("engine-key")
        DownloadUtils.initSo()

        // The eight coordinates are the corners (0,0), (64,0), (0,48) and (64,48), so the crop
        // covers the whole 64x48 frame.
        val live = aidl.runInferenceCommon(0, 0, 64, 0, 0, 48, 64, 48)!!
        assertTrue(live.recogID > 0 && live.vecFeat[0]!!.data.isNotEmpty())
        // recogJpegData looks up the image by recogID and must return the exact frame that
        // recognition used.
        assertTrue(frames.any { it.contentEquals(aidl.recogJpegData(live.recogID)!!.data) })
        // Compared as a set, because the order depends on the features of whichever frame was
        // live.
        assertEquals(setOf("1001", "1002", "1003"), aidl.getSkuOutputMapRule(live)!!.skuList.map { it.skuCode }.toSet())

        val learn = MapMarkModeType.LEARNING_MODE.type
        // A learning-mode mark of a fresh recognition returns 0.
        assertEquals(0, aidl.matchOptMapRule(aidl.runInferenceCommon(frames[0])!!.recogID, "1001", learn))
        assertEquals(0, aidl.matchOptMapRule(aidl.runInferenceCommon(frames[1])!!.recogID, "1002", learn))
        // A null PLU is refused with -1.
        assertEquals(-1, aidl.matchOptMapRule(live.recogID, null, learn))
        // After learning, each frame's own PLU ranks first.
        assertEquals("1001", aidl.getSkuOutputMapRule(aidl.runInferenceCommon(frames[0]))!!.skuList[0].skuCode)
        assertEquals("1002", aidl.getSkuOutputMapRule(aidl.runInferenceCommon(frames[1]))!!.skuList[0].skuCode)

        // SAVE returns 0 and writes the map data into the sku directory, next to data.txt.
        assertEquals(0, aidl.setMapDataManager(SetStudyModeType.SAVE))
        assertTrue(File(PathConstant.pathSku).list()!!.any { it != "data.txt" })
    }

    @Test
    fun e_chosenCameraUsedOnNextStart() {
        bind()
        TestHost.plugCamera() // the host's devices are reset between tests
        TestHost.plugCamera("/dev/bus/usb/001/005", "Second Camera")
        YoYoUtils.setUsbCamera("/dev/bus/usb/001/005")
        // Restarting the service makes the new choice take effect, because the camera is chosen
        // when the service starts.
        TestHost.startCameraService()
        assertTrue(TestHost.await { aidl.cameraInfo().startsWith("Second Camera:") })
        assertEquals("[\"/dev/bus/usb/001/002\",\"/dev/bus/usb/001/005\"]", YoYoUtils.getUsbCameraList().data)
    }

    @Test
    fun f_inferenceWithoutFramesReturnsNull() {
        bind()
        setAiKey("engine-key")
        DownloadUtils.initSo()
        // An empty directory as the camera source means no frame ever arrives.
        System.setProperty("yoyo.camera.dir", Files.createTempDirectory("unplugged").toString()) // no frame comes
        try {
            // The third call of each overload whose retries all fail (16 bytes that are no JPEG) asks
            // for a restart and returns.
            assertEquals(List(6) { null }, onWorker {
                // All six calls run on one worker thread, and onWorker's 20 s limit turns a retry
                // loop that never returns into a test failure.
                List(3) { aidl.runInferenceCommon(0, 0, 64, 0, 0, 48, 64, 48) } + List(3) { aidl.runInferenceCommon(ByteArray(16)) }
            })
        } finally {
            // In finally, so the resource frames are served again even when the assertion fails.
            TestHost.plugCamera()
        }
    }

    @Test
    fun g_stoppedCameraIsNotReportedRunning() {
        bind()
        // Stops the camera through the same restart path a failed inference takes.
        stopCamera()
        assertTrue(aidl.cameraInfo().endsWith(":")) // the name alone: a stopped camera has no stream
    }

    @Test
    fun h_inferenceWithCameraStoppedReturnsNull() {
        bind()
        stopCamera()
        setAiKey("engine-key")
        DownloadUtils.initSo()
        // Each overload twice on one thread: each asks for a restart and returns null.
        assertEquals(List(4) { null }, onWorker {
            // frames[0] is a valid JPEG, so only the stopped camera explains the null from the
            // byte overload.
            List(2) { aidl.runInferenceCommon(0, 0, 64, 0, 0, 48, 64, 48) } + List(2) { aidl.runInferenceCommon(frames[0]) }
        })
    }
}
