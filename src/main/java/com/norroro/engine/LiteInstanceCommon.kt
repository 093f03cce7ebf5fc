/*
 * Wraps a native recognition engine behind one shared handle. createLiteEngine sets thread
 * parameters, initialises the engine and stores the returned handle; releaseLiteEngine tears the
 * engine down and clears the handle so it can be created again. Both runInferenceCommon overloads
 * need a positive handle. They fill a RecogOutputBean plus two 1280-slot arrays through the native
 * call and return it only when the status is 0. Statuses -1 and 8 are retried after a short sleep,
 * up to three times, and repeated exhaustion across calls posts a camera-restart event.
 */
package com.norroro.engine

import android.os.SystemClock
import android.util.Log
import com.norroro.engine.combean.RecogFeatBean
import com.norroro.engine.combean.RecogImageBean
import com.norroro.engine.combean.RecogInitParamBean
import com.norroro.engine.combean.RecogMatBean
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.combean.RecogRegionCropBean
import com.norroro.engine.combean.RecogYcAttriBean
import com.norroro.engine.combean.YYVersionBean
import com.norroro.engine.enums.RecogFeatureModeType
import com.norroro.engine.enums.RecogImageType
import com.norroro.engine.enums.RecogPlatformType
import com.vallaria.yoyobase.event.postEvent
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.event.ErrorEvent
import com.vallaria.yoyodata.event.EventMessage
import com.vallaria.yoyodata.utils.ScBaseConfig

/**
 * The private constructor leaves one shared instance, which holds the retry counter; the engine
 * handle lives in the companion.
 */
class LiteInstanceCommon private constructor() {

    companion object {
        /**
         * Zero or a negative value means no engine exists. Create, release and both inference
         * methods test this before touching the native side.
         */
        var mHandle: Long = 0L           // 核心引擎句柄

        /**
         * Built once with the companion; callers reach every method through it.
         */
        @JvmStatic
        val instance = LiteInstanceCommon()

        //识别器引擎处理
        private fun recognitionProcess(mat: RecogMatBean, corpBean: RecogRegionCropBean, output: RecogOutputBean, ycAttri: Array<RecogYcAttriBean?>,
                                       feat: Array<RecogFeatBean?>) = LiteEngineCommon.recogProcess(mHandle, mat, corpBean, output, ycAttri, feat)

    }

    /**
     * Milliseconds between attempts. A call that keeps failing sleeps 3 × 64 = 192 ms in total
     * before it gives up.
     */
    private val delayTime = 64L//识别失败休眠时间
    /**
     * Counts calls whose first attempt and three retries all ended in -1 or 8. It resets to 0 on
     * any success and after the restart event, but other failure statuses leave it unchanged.
     */
    private var count = 0 //识别失败重试次数


    /**
     * Returns at once when no engine exists, so a second call does not reach native code.
     */
    fun releaseLiteEngine() {
        if (mHandle <= 0L) {
            return
        }

        SLogUtils.i("反初始化识别So")
        LiteEngineCommon.recogEngineUninit(mHandle)
        // Clearing the handle lets createLiteEngine build a new engine, and makes inference return
        // null until it does.
        mHandle = 0
    }

    /**
     * Returns 0 on success or when an engine already exists. If init fails, it posts an ErrorEvent
     * and returns Int.invalid() without storing the handle.
     */
    fun createLiteEngine(code: String): Int {
        if (mHandle > 0L) {
            return 0
        }

        SLogUtils.i("code====:$code")

        // Applied before init. The configured thread count is raised to at least 1, so a
        // configured 0 still passes 1. The status is only logged, so a failure here does not stop
        // init.
        val status = LiteEngineCommon.recogSetParam(
            1L,
            ScBaseConfig.sdkDistinguishThreadNum.coerceAtLeast(1)
        )
        SLogUtils.i("生鲜status:$status")

        // The passed code is the machine code checked during init; feature mode and platform are
        // fixed to GENERAL and CPU.
        val recogInitParam = RecogInitParamBean(
            code,  //机器码
            RecogFeatureModeType.GENERAL,
            RecogPlatformType.CPU
        )

        val handle = LiteEngineCommon.recogEngineInit(
            recogInitParam  //引擎参数
        )

        SLogUtils.i("生鲜Handle:$handle")

        // Any non-positive handle from init is treated as failed validation.
        if (handle <= 0L) {
            postEvent(ErrorEvent("核心数据验证失败，请联系星辰软件"))
            SLogUtils.e("handle为null，核心数据验证失败，请联系星辰软件 ；机器码：$code")
            return Int.invalid()
        }

        // Stored only after the check, so a failed init leaves mHandle at its earlier non-positive
        // value.
        mHandle = handle

        val sb = StringBuilder()
            .append("生鲜Handle:").append(handle)
            .append(" version: ").append(getYYVersion()?.toString())

        return 0
    }


    /**
     * Passes no handle. The native call fills the new bean, and only status 0 makes it the result.
     */
    fun getYYVersion(): YYVersionBean? {
        val versionBean = YYVersionBean()
        val status = LiteEngineCommon.recogVersion(versionBean)
        if (status == 0) {
            return versionBean
        }
        return null
    }

    //根据识别ID获取图片
    fun getRecogImage(recogID: Long): RecogImageBean? {
        val image = RecogImageBean()
        // Looks up the image stored under recogID using the current handle; any non-zero status
        // gives null.
        val status = LiteEngineCommon.recogGetImage(mHandle, recogID, image)
        if (status == 0) {
            return image
        }
        return null
    }


    //识别处理，不传入图片数据；状态为-1或8时休眠后最多重试三次
    fun runInferenceCommon(corpBean: RecogRegionCropBean): RecogOutputBean? {
        // The whole attempt sequence runs inside try, so an exception from the native call or a
        // bean is logged and turns into null.
        try {
            if (mHandle <= 0L) {
                return null
            }

            var status: Int
            var output: RecogOutputBean

            //RecogOutputBean 输出
            output = RecogOutputBean()

            // Both arrays go to every attempt and are filled by the native call. On success they
            // are attached to output and keep length 1280 whatever the result count.
            val ycAttri =
                arrayOfNulls<RecogYcAttriBean>(1280) //识别属性输出数组，长度1280
            val feat =
                arrayOfNulls<RecogFeatBean>(1280) //特征输出数组，长度1280

            //只设置图片格式，不带图片数据
            val mat = RecogMatBean().apply {
                // Only the format is set; data and dataSize keep whatever defaults RecogMatBean
                // gives them.
                format = RecogImageType.FMT_JPEG.type
            }

            // First attempt. The same output and arrays are reused by every retry, so a later
            // attempt writes over an earlier one.
            status = recognitionProcess(mat, corpBean, output, ycAttri, feat)
            SLogUtils.e("runInferenceCommon status:$status")
            // 0 returns at once, and -1 or 8 moves to the retries. Any other status has no branch
            // here and falls through to return null.
            when (status) {
                -1,
                8 -> {
                    // Each retry waits delayTime and builds a fresh mat, which shadows the outer
                    // one, with the same format-only setup.
                    SystemClock.sleep(delayTime)
                    // 休眠后重新检测
                    val mat = RecogMatBean().apply {
                        format = RecogImageType.FMT_JPEG.type
                    }
                    status = recognitionProcess(mat, corpBean, output, ycAttri, feat)
                    SLogUtils.e("图片损坏，重新调用：第一次重试  status == ${status} 休眠 == $delayTime")
                    // Same pattern one level deeper: another -1 or 8 leads to the next retry, 0
                    // returns the output, and anything else is logged and ends in null.
                    when (status) {
                        -1,
                        8 -> {
                            SystemClock.sleep(delayTime)

                            val mat = RecogMatBean().apply {
                                format = RecogImageType.FMT_JPEG.type
                            }
                            status = recognitionProcess(mat, corpBean, output, ycAttri, feat)
                            SLogUtils.e("图片损坏，重新调用：第二次重试  status == ${status} 休眠 == $delayTime")
                            when (status) {

                                -1,
                                8 -> {

                                    SystemClock.sleep(delayTime)

                                    val mat = RecogMatBean().apply {
                                        format = RecogImageType.FMT_JPEG.type
                                    }
                                    status = recognitionProcess(mat, corpBean, output, ycAttri, feat)
                                    SLogUtils.e("图片损坏，重新调用：第三次重试  status == ${status} 休眠 == $delayTime")

                                    when (status) {
                                        -1,
                                        8 -> {
                                            // Reached only when the first attempt and all three
                                            // retries returned -1 or 8. Example: three such calls
                                            // in a row raise count to 1, 2, then 3. On the third,
                                            // count > 2 posts EM_RESTART_CAMERA, shows a toast and
                                            // resets count to 0. This call still returns null.
                                            count++
                                            SLogUtils.i("重试次数:" + count)
                                            if (count > 2) {
                                                val event = EventMessage()
                                                event.type =
                                                    EventMessage.EventMessageType.EM_RESTART_CAMERA.ordinal
                                                postEvent(event)
                                                SLogUtils.e("识别重试超过3次失败，发送重启相机事件")
                                                "相机异常,正在重连,请稍等".shortToast()
                                                count = 0
                                            }
                                        }

                                        // A success on the last retry attaches the arrays and
                                        // clears the failure streak, just as the earlier levels
                                        // do.
                                        0 -> {
                                            output.vecFeat = feat
                                            output.vecYcAttri = ycAttri
                                            count = 0
                                            return output
                                        }

                                        else -> {
                                            // An unknown status on the last retry is only logged;
                                            // the method then returns null and leaves count as it
                                            // was.
                                            SLogUtils.i("recogProcessV2:" + status + " 休眠 == " + delayTime)
                                        }
                                    }
                                }

                                0 -> {
                                    output.vecFeat = feat
                                    output.vecYcAttri = ycAttri
                                    count = 0
                                    return output
                                }

                                else -> {
                                    SLogUtils.i("recogProcessV2:" + status)
                                }
                            }
                        }


                        0 -> {
                            output.vecFeat = feat
                            output.vecYcAttri = ycAttri
                            count = 0
                            return output
                        }

                        else -> {
                            SLogUtils.i("recogProcessV2:" + status)
                        }
                    }
                }

                // First-attempt success also logs the array sizes before clearing the streak and
                // returning.
                0 -> {
                    output.vecFeat = feat
                    output.vecYcAttri = ycAttri
                    SLogUtils.e("runInferenceCommon ycAttri:${output.vecFeat.orEmpty().size} feat:${output.vecYcAttri.orEmpty().size}")
                    count = 0
                    return output
                }
            }

        } catch (e: Exception) {
            SLogUtils.e(Log.getStackTraceString(e))
        }
        // Reached after an unhandled status, after retries that end without success, or after an
        // exception.
        return null
    }

    //识别处理，传入JPEG图片数据；状态为-1或8时休眠后最多重试三次
    fun runInferenceCommon(corpBean: RecogRegionCropBean, data: ByteArray): RecogOutputBean? {
        // Same flow as the overload without data; only the first attempt differs, because it
        // carries the JPEG bytes.
        try {
            if (mHandle <= 0L) {
                return null
            }

            var status: Int
            var output: RecogOutputBean

            //RecogOutputBean 输出
            output = RecogOutputBean()

            val ycAttri =
                arrayOfNulls<RecogYcAttriBean>(1280) //识别属性输出数组，长度1280
            val feat =
                arrayOfNulls<RecogFeatBean>(1280) //特征输出数组，长度1280

            //设置图片格式并传入图片数据
            val mat = RecogMatBean().apply {
                format = RecogImageType.FMT_JPEG.type
            }
            // dataSize mirrors the byte array length; for example, a 50000-byte frame gives
            // dataSize 50000.
            mat.data = data
            mat.dataSize = data.size

            // First attempt with image data. Output and arrays are shared with the retries below.
            status = recognitionProcess(mat, corpBean, output, ycAttri, feat)
            SLogUtils.e("runInferenceCommon status:$status")
            when (status) {
                -1,
                8 -> {
                    // Waits delayTime before each retry. The same three-level ladder as the other
                    // overload follows, with format-only mats.
                    SystemClock.sleep(delayTime)
                    // 休眠后重新检测，重试时不带图片数据
                    val mat = RecogMatBean().apply {
                        format = RecogImageType.FMT_JPEG.type
                    }
                    status = recognitionProcess(mat, corpBean, output, ycAttri, feat)

                    SLogUtils.e("图片损坏，重新调用：第一次重试  status == ${status} 休眠 == $delayTime")
                    when (status) {
                        -1,
                        8 -> {
                            SystemClock.sleep(delayTime)

                            val mat = RecogMatBean().apply {
                                format = RecogImageType.FMT_JPEG.type
                            }
                            status = recognitionProcess(mat, corpBean, output, ycAttri, feat)

                            SLogUtils.e("图片损坏，重新调用：第二次重试  status == ${status} 休眠 == $delayTime")
                            when (status) {

                                -1,
                                8 -> {

                                    SystemClock.sleep(delayTime)

                                    val mat = RecogMatBean().apply {
                                        format = RecogImageType.FMT_JPEG.type
                                    }
                                    status = recognitionProcess(mat, corpBean, output, ycAttri, feat)

                                    SLogUtils.e("图片损坏，重新调用：第三次重试  status == ${status} 休眠 == $delayTime")

                                    when (status) {
                                        -1,
                                        8 -> {
                                            // Both overloads share this one count, so exhausted
                                            // calls from either overload add up toward the restart
                                            // event.
                                            count++
                                            SLogUtils.i("重试次数:" + count)
                                            if (count > 2) {
                                                val event = EventMessage()
                                                event.type =
                                                    EventMessage.EventMessageType.EM_RESTART_CAMERA.ordinal
                                                postEvent(event)
                                                SLogUtils.e("识别重试超过3次失败，发送重启相机事件")
                                                "相机异常,正在重连,请稍等".shortToast()
                                                count = 0
                                            }
                                        }

                                        0 -> {
                                            output.vecFeat = feat
                                            output.vecYcAttri = ycAttri
                                            count = 0
                                            return output
                                        }

                                        else -> {
                                            SLogUtils.i("recogProcessV2:" + status + " 休眠 == " + delayTime)
                                        }
                                    }
                                }

                                0 -> {
                                    output.vecFeat = feat
                                    output.vecYcAttri = ycAttri
                                    count = 0
                                    return output
                                }

                                else -> {
                                    SLogUtils.i("recogProcessV2:" + status)
                                }
                            }
                        }


                        0 -> {
                            output.vecFeat = feat
                            output.vecYcAttri = ycAttri
                            count = 0
                            return output
                        }

                        else -> {
                            SLogUtils.i("recogProcessV2:" + status)
                        }
                    }
                }

                // Success on the first attempt attaches the arrays, logs their sizes and clears
                // the failure streak.
                0 -> {
                    output.vecFeat = feat
                    output.vecYcAttri = ycAttri
                    SLogUtils.e("runInferenceCommon ycAttri:${output.vecFeat.orEmpty().size} feat:${output.vecYcAttri.orEmpty().size}")
                    count = 0
                    return output
                }
            }

        } catch (e: Exception) {
            SLogUtils.e(Log.getStackTraceString(e))
        }
        // Null means no engine, an unhandled status, retries that all failed, or an exception that
        // was caught.
        return null
    }
}
