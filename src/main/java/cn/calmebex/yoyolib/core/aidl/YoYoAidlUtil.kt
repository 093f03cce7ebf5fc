/*
 * Binds to CameraService over AIDL and wraps its remote interface so that callers reach
 * recognition, SKU mapping, learning-data and USB camera calls through one singleton.
 * onServiceConnected stores the interface and the child process id, and every wrapper checks that
 * interface first, returning null, empty, -1 or Int.invalid() when it is missing or a
 * RemoteException is thrown. When the service drops, onServiceDisconnected rebinds at once if the
 * native libraries load statically. If they load dynamically, it first checks or restores the two
 * private .so copies against MD5 values stored in CommonPref. The next onServiceConnected then
 * calls reLoadSo, which replays initMapRule and initRecognition from the dictionary cache.
 */
package cn.calmebex.yoyolib.core.aidl

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Process
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log.getStackTraceString

import cn.calmebex.yoyolib.libs.callback.IYoYoAIDLListener
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import cn.calmebex.yoyolib.service.CameraService
import cn.calmebex.yoyolib.utils.getAiCheckMinWeight
import cn.calmebex.yoyolib.utils.setAiCheckMinWeight
import cn.calmebex.yoyolib.utils.getAiKey
import cn.calmebex.yoyolib.utils.setAiMatchNumber
import cn.calmebex.yoyolib.utils.getMapStudyDataManager
import cn.calmebex.yoyolib.utils.setMapStudyDataManager
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.PathConstant

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.common.collect.Lists
import com.norroro.engine.combean.RecogImageBean
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.combean.SdkConfigBean
import com.norroro.engine.enums.MapSkuFeatSpaceProcessModeType
import com.norroro.engine.rulebean.MapSkuOutBean
import com.yanzhenjie.andserver.util.DigestUtils
import com.vallaria.yoyobase.App
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.log.SLogUtils.d
import com.vallaria.yoyobase.log.SLogUtils.e
import com.vallaria.yoyobase.log.SLogUtils.i
import com.vallaria.yoyobase.utils.RxTimer
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.sp.CommonPref
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig

import java.io.File
import java.io.FileInputStream
import java.lang.ref.SoftReference

/**
 * Use getInstance() rather than the constructor, because the reconnect flags and the cached
 * interface live per instance.
 */
class YoYoAidlUtil {
    /**
     * Holds only the context from the first connectYoYoService call; if the GC clears it,
     * connection() quietly skips rebinding.
     */
    private var contextSoftReference: SoftReference<Context>? = null
    /**
     * Both stay null until the first onServiceConnected, and every wrapper below checks
     * iYoyoAidlInterface against null before making a call.
     */
    private var iYoyoService: IYoyoService? = null
    private var iYoyoAidlInterface: IYoYoAidlInterface? = null
    /**
     * Set only by initRecognition and updateInitStatus, and both runInferenceCommon overloads
     * refuse to run while it is false.
     */
    var isInitSuccess: Boolean = false
        private set
    /**
     * Filled in from the service on connect; -1 means no id has been received yet, so killSelf
     * does nothing.
     */
    var subProcessId: Int = -1
        private set
    /**
     * Set just before a rebind started by a disconnect, so that the next onServiceConnected knows
     * it must replay the mapping and recognition setup through reLoadSo.
     */
    private var isDisconnect = false
    /**
     * Counts reloads done by reLoadSo, which resets it to 0 once it goes past 5.
     */
    private var isDisconnectCount = 0
    /**
     * Timer ticks of the current disconnect's wait. Each wait starts it from 0, so every
     * disconnect gets its ten ticks.
     */
    private var count = 0

    companion object {
        /**
         * Maximum item count per initMapRule AIDL call; a batch of 3000 keeps each transaction
         * small.
         */
        const val batchSize = 3000
        @Volatile
        private var instance: YoYoAidlUtil? = null
        fun getInstance(): YoYoAidlUtil =
                instance ?: synchronized(this) { instance ?: YoYoAidlUtil().also { instance = it } }

        /**
         * One listener shared by every instance, told of connects and disconnects before any
         * reload or rebind work starts.
         */
        var mIYoYoAIDLListener: IYoYoAIDLListener? = null
    }


    /**
     * The same connection object is passed to every bindService call, so reconnects reuse these
     * callbacks.
     */
    private var serviceConnection: ServiceConnection =
            object : ServiceConnection {
                override fun onServiceConnected(
                    componentName: ComponentName,
                    iBinder: IBinder
                ) {
                    // asInterface turns the raw binder into the proxy; the AIDL interface used
                    // everywhere else is a second object fetched from that proxy in the next step.
                    iYoyoService = IYoyoService.Stub.asInterface(iBinder)
                    try {
                        iYoyoAidlInterface = iYoyoService?.yoYoAidlService
                        d(
                                "===================>iYoyoAidlInterface:$iYoyoAidlInterface ; isDisconnect:$isDisconnect"
                        )
                        // The remote process id is stored so that killSelf can end the service
                        // process later.
                        subProcessId = iYoyoAidlInterface?.subProcessId().getOrDefault()
                        i("Connect Success $iYoyoAidlInterface")
                        mIYoYoAIDLListener?.onServiceConnect()
                        // Only a connection made after a disconnect replays the setup, and the
                        // listener has already been told of the connect by this point.
                        if (isDisconnect) {
                            reLoadSo()
                        }
                    } catch (e: RemoteException) {
                        logE("aidl 异常：${getStackTraceString(e)}")
                    }
                }

                // Runs when the service process dies, and picks a recovery path based on whether
                // the native libraries are loaded dynamically.
                @SuppressLint("CheckResult")
                override fun onServiceDisconnected(componentName: ComponentName) {
                    d(" ===================>iYoyoAidlInterface:$iYoyoAidlInterface")
                    mIYoYoAIDLListener?.onServiceDisconnect()
                    if (ScBaseConfig.isLoadSoDynamically) {
                        logE("断开服务，动态加载so，重新拉起")
                        //动态加载so
                        val targetMapRuleDir = App.getDir("lib", Context.MODE_PRIVATE).absolutePath + "/libmaprule.so"
                        val targetCommDir = App.getDir("lib", Context.MODE_PRIVATE).absolutePath + "/libandroid_mnn.so"
                        i("lib文件下面的路径：libmaprule path:$targetMapRuleDir libandroid_mnn path:$targetCommDir")
                        val mapRuleSoFile = File(targetMapRuleDir)
                        val liteEngineSoFile = File(targetCommDir)
                        // If either private copy is gone, nothing is rebound and the SDK stays
                        // disconnected.
                        if (mapRuleSoFile.exists() && liteEngineSoFile.exists()) {
                            val mapRuleSoFileFis = FileInputStream(mapRuleSoFile)
                            val liteEngineSoFileFis = FileInputStream(liteEngineSoFile)
                            val mapRuleSoFileMd5 = DigestUtils.md5DigestAsHex(mapRuleSoFileFis)
                            val liteEngineSoFileMd5 = DigestUtils.md5DigestAsHex(liteEngineSoFileFis)
                            mapRuleSoFileFis.close()
                            liteEngineSoFileFis.close()
                            i("文件mapRuleMd5值：mapRuleMd5 old:$mapRuleSoFileMd5 mapRuleMd5 new:${CommonPref.getInstance().getValue("mapRuleSoFileMd5")}")
                            i("文件commMd5值：commMd5 old:$liteEngineSoFileMd5 commMd5 new:${CommonPref.getInstance().getValue("liteEngineSoFileMd5")}")
                            // The hashes of the private copies must equal the values stored in
                            // CommonPref under "mapRuleSoFileMd5" and "liteEngineSoFileMd5"; only
                            // then is the rebind immediate.
                            if (mapRuleSoFileMd5 == CommonPref.getInstance().getValue("mapRuleSoFileMd5") && liteEngineSoFileMd5 == CommonPref.getInstance().getValue("liteEngineSoFileMd5")) {
                                i("md5值一致，开始重连...")
                                isDisconnect = true
                                connection()
                            } else {
                                // On a mismatch, replacement files are expected under
                                // PathConstant.path, and the timer below waits for them to appear
                                // with the expected hashes.
                                val mapRuleDirPath = PathConstant.path + "libmaprule.so"
                                val commDirPath = PathConstant.path + "libandroid_mnn.so"
                                val mapRuleDir = File(mapRuleDirPath)
                                val commDir = File(commDirPath)
                                // Resetting here gives each disconnect a fresh ten-tick budget,
                                // even if an earlier wait stopped early.
                                count = 0
                                val rxTimer = RxTimer()
                                // Each tick handles three cases: the files are missing, which
                                // cancels at once; the hashes do not match, which logs and waits
                                // for the next tick; or they match, which copies and rebinds. For
                                // example, if correct files appear on tick 3, ticks 1 and 2 log
                                // mismatches and tick 3 reconnects; tick 11 always cancels.
                                rxTimer.interval(5000) { _ ->
                                    if (count < 10) {
                                        count++
                                        i("结果：mapRuleDir path:$mapRuleDirPath exists:${mapRuleDir.exists()} commDir path:$commDirPath exists:${commDir.exists()}")
                                        // A missing source file stops the wait on the first such
                                        // tick instead of retrying.
                                        if ((mapRuleDir.exists() && commDir.exists())) {
                                            // The source files must carry the same stored MD5
                                            // values as the private copies, so only the expected
                                            // builds get copied in.
                                            if (fileMd5(mapRuleDir) != CommonPref.getInstance().getValue("mapRuleSoFileMd5") || fileMd5(commDir) != CommonPref.getInstance().getValue("liteEngineSoFileMd5")) {
                                                e("SO文件md5校验不一致，次数：$count")
                                            } else {
                                                i("开始重连.....count:$count")
                                                // The timer is cancelled before copying so that a
                                                // later tick cannot copy and rebind a second time.
                                                rxTimer.cancel()
                                                i("rxTimer定时取消.....count:$count")
                                                // The old private copies are deleted first so that
                                                // FileUtils.copy writes into an empty target path.
                                                mapRuleSoFile.delete()
                                                liteEngineSoFile.delete()
                                                val mapRule = FileUtils.copy(mapRuleDirPath, targetMapRuleDir)
                                                val comm = FileUtils.copy(commDirPath, targetCommDir)
                                                // The rebind happens only if both copies succeed; if
                                                // either fails, the timer is already cancelled and
                                                // no reconnect follows.
                                                if (mapRule && comm) {
                                                    isDisconnect = true
                                                    i("正在重连.....commStatus：$comm mapRuleStatus:$mapRule")
                                                    connection()
                                                }
                                            }
                                        } else {
                                            rxTimer.cancel()
                                            e("SO文件错误，加载失败次数：$count")
                                        }
                                    } else {
                                        rxTimer.cancel()
                                        e("重连次数已达最大次数：$count，如果连接没有成功，请重新打开SDK连接")
                                    }
                                }
                            }
                        } else {
                            // Without both private libraries there is nothing to verify or load.
                            logE("本地so不存在，重新拉起服务失败")
                        }
                    } else {
                        // With static loading the libraries do not change, so the service is
                        // rebound at once.
                        logE("断开服务，静态加载so，重新拉起服务")
                        isDisconnect = true
                        connection()
                    }
                }
            }

    /**
     * `use` closes the stream even if hashing throws.
     */
    private fun fileMd5(file: File): String =
            FileInputStream(file).use { DigestUtils.md5DigestAsHex(it) }

    /**
     * Runs from onServiceConnected after a disconnect, and rebuilds the remote state in order: the
     * map rule first, then recognition.
     */
    private fun reLoadSo() {
        // Six reloads go through (the counter moves 0→1 … 5→6); the seventh finds 6 > 5, resets
        // the counter to 0 and returns, leaving isDisconnect set.
        if (isDisconnectCount > 5) {
            i("重连次数已达上线...isDisconnectCount:$isDisconnectCount")
            isDisconnectCount = 0
            return
        }
        // Clearing the flag before the replay means a later ordinary connect does not replay
        // again.
        if (isDisconnect) {
            isDisconnectCount++
            isDisconnect = false
            //重连
            val allItemInfo = DictionaryUtil.getInstance().getAllItemInfo()
            val list = mutableListOf<YoYoItemInfo>()
            for (key in allItemInfo.keys) {
                val value: YoYoItemInfo = allItemInfo[key] as YoYoItemInfo
                list.add(value)
            }
            i("serviceConnection 断开重新连接--------------- thread : ${Thread.currentThread().name}")
            // initMapRule is synchronized and sends the list in batches of batchSize, and
            // initRecognition then resets isInitSuccess from the new init status.
            initMapRule(list)
            initRecognition()
            i("serviceConnection 重新连接成功---------------")
        }
    }

    /**
     * Rebind helper for the disconnect paths; it needs the context saved by the first
     * connectYoYoService call.
     */
    private fun connection() {
        val context = contextSoftReference?.get() ?: return
        connectYoYoService(context)
    }


    /**
     * Starts the bind; the result arrives later through serviceConnection, so no wrapper can be
     * used until onServiceConnected has run.
     */
    fun connectYoYoService(context: Context) {
        // Only the first context is kept, so later calls with another context bind with it but do
        // not replace the stored one.
        if (contextSoftReference == null) {
            contextSoftReference = SoftReference(context)
        }
        i("readying to reconnect")
        val intent = Intent(context, CameraService::class.java)
        // BIND_AUTO_CREATE makes Android create CameraService if it is not already running.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Returns the service's picture bytes as given, or null if the service is not bound or the
     * call fails.
     */
    fun getPictures(): ByteArray? {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return null
        }
        return try {
            iYoyoAidlInterface?.cameraGetPictures()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            null
        }
    }

    /**
     * 查询摄像头信息
     */
    fun cameraInfo(): String {
        // The same guard pattern is used by the wrappers below: no interface or a RemoteException
        // gives String.empty(), and a null remote reply goes through getOrEmpty().
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return String.empty()
        }
        return try {
            iYoyoAidlInterface?.cameraInfo().getOrEmpty()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            String.empty()
        }
    }

    fun cameraVersion(): String {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return String.empty()
        }
        return try {
            iYoyoAidlInterface?.cameraVersion().getOrEmpty()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            String.empty()
        }
    }

    /**
     * AI 设置输出匹配个数
     */
    fun setAiMatchingNumber(number: Int) {
        logI("输出个数 outputNum ---> $number")
        setAiMatchNumber(number)
    }


    /**
     * 设置 AI 识别速度
     */
    fun setDistinguishSpeed(speed: Int) {
        logI("识别速度 speed ---> $speed")
        SharedRecordUtil.getInstance().saveDbInfo("matchMode", speed)
    }

    /**
     * 设置最小识别克数
     */
    fun setMinimumIdentificationGram(gram: Int) {
        setAiCheckMinWeight(gram)
        logI("最小识别克数 gram = $gram +  Constant.AiCheckMinWeight：${getAiCheckMinWeight()}")
    }


    /**
     * 初始化识别
     */
    fun initRecognition() {
        // initStatus stays Int.invalid() unless the remote init is actually called; only a remote
        // result of 0 counts as success.
        var initStatus: Int = Int.invalid()
        val code = getAiKey()
        // Needs both a bound service and ScBaseConfig.liteEngineSoStatus; the log in the else
        // branch prints the negation of that status.
        if (iYoyoAidlInterface != null && ScBaseConfig.liteEngineSoStatus) {
            initStatus = try {
                // With no aiKey, the flag "mInitDeviceInfo" is saved as true and init is skipped,
                // so isInitSuccess ends up false.
                if (TextUtils.isEmpty(code)) {
                    e("init 延时初始化 ..... 当前并没有 aiKey")
                    SharedRecordUtil.getInstance().saveDbInfo("mInitDeviceInfo", true)
                    Int.invalid()
                } else {
                    iYoyoAidlInterface?.initRecognition(code)
                            .getOrDefault()
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
                logE(getStackTraceString(e))
                Int.invalid()
            }
        } else {
            e("YoYoService is null === So status ${!ScBaseConfig.liteEngineSoStatus}")
        }
        // For example, a remote result of 0 sets isInitSuccess and then fetches the version; any
        // other value, including a skipped init, clears isInitSuccess.
        if (initStatus == 0) {
            isInitSuccess = true
            i("识别So初始化成功")
            // The version string is saved to SharedRecordUtil; it is empty if the version call
            // fails.
            val nativeGetVersion = nativeGetVersion()
            SharedRecordUtil.getInstance().liteEngineSoVersion = nativeGetVersion
            i("识别SO版本 : $nativeGetVersion")
        } else {
            isInitSuccess = false
            e("识别初始化失败 initStatus = $initStatus")
        }
    }

    /**
     * isInitSuccess is left unchanged here, so callers that unload recognition must call
     * updateInitStatus(false) themselves if they want inference blocked.
     */
    fun unInitRecognition() {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return
        }
        try {
            iYoyoAidlInterface?.unInitRecognition()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
    }

    /**
     * 查询算法 SO 版本
     */
    fun nativeGetVersion(): String {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return String.empty()
        }
        return try {
            iYoyoAidlInterface?.nativeGetVersion().getOrEmpty()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            String.empty()
        }
    }

    /**
     * 通过识别 id 获取一个对应的 jpeg 编码图片
     */
    fun recogJpegData(recogID: Long): RecogImageBean? {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return null
        }
        return try {
            iYoyoAidlInterface?.recognitionJpegData(recogID)
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            null
        }
    }

    /**
     * 进行 Ai 识别输出 jni 结果
     *
     * @param x1 感应器位置
     * @param y1 感应器位置
     * @param x2 感应器位置
     * @param y2 感应器位置
     * @param x3 感应器位置
     * @param y3 感应器位置
     * @param x4 感应器位置
     * @param y4 感应器位置
     */
    fun runInferenceCommon(
        x1: Int, y1: Int, x2: Int, y2: Int, x3: Int, y3: Int, x4: Int, y4: Int
    ): RecogOutputBean? {
        // The eight coordinates are passed through in order to the remote runInferenceCommon.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return null
        }
        // Inference is refused until initRecognition or updateInitStatus has marked the engine as
        // ready.
        if (!isInitSuccess) {
            e("识别So初始化失败!")
            return null
        }
        return try {
            iYoyoAidlInterface?.runInferenceCommon(x1, y1, x2, y2, x3, y3, x4, y4)
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            null
        }
    }

    /**
     * 进行 Ai 识别输出 jni 自动称结果
     */
    fun runInferenceCommon(data: ByteArray): RecogOutputBean? {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return null
        }
        if (!isInitSuccess) {
            e("识别So初始化失败!")
            return null
        }
        return try {
            iYoyoAidlInterface?.runInferenceCommons(data)
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            null
        }
    }


    /**
     * Overrides the flag directly without calling the service, so it can enable inference even
     * though initRecognition never ran.
     */
    fun updateInitStatus(mIsInitSuccess: Boolean) {
        isInitSuccess = mIsInitSuccess
    }

    /**
     * 关闭子进程
     */
    fun killSelf() {
        // Ends the process id reported by the service; the binding and cached interfaces are left
        // as they are.
        if (subProcessId != -1) {
            Process.killProcess(subProcessId)
        }
    }

    /**
     * 初始化 SDK 参数
     */
    fun setSdkConfigBean(configBean: SdkConfigBean) {
        // Unlike most wrappers, this one catches every Exception, so a failure while serializing
        // configBean to JSON for the log is also swallowed.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return
        }
        try {
            logI("configBean is ${GsonUtils.getGson().toJson(configBean)}")
            iYoyoAidlInterface?.setYoyoSdkConfig(configBean)
        } catch (e: Exception) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
    }

    /**
     * 初始化本地子映射数据
     */
    @Synchronized
    fun initMapRule(data: List<YoYoItemInfo>) {
        // Needs both a bound service and ScBaseConfig.mapRuleSoStatus; the else log prints the
        // negated status.
        if (iYoyoAidlInterface != null && ScBaseConfig.mapRuleSoStatus) {
            logE("YoYoService data size === ${data.size}")
            // Guava's Lists.partition splits the list into views of batchSize items each. For
            // example, 7000 items give batches of 3000, 3000 and 1000, and each call carries the
            // total 7000 so the service can tell when all have arrived.
            Lists.partition(data, batchSize).forEach {
                try {
                    // A failed batch is logged and the loop goes on, so the service may receive
                    // fewer items than the total it was told about.
                    iYoyoAidlInterface?.initMapRule(data.size, it)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    logE(getStackTraceString(e))
                }
            }
        } else {
            e("YoYoService is null === So status ${!ScBaseConfig.mapRuleSoStatus}")
        }
    }

    /**
     * 释放本次映射
     */
    fun unInitMapRule() {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return
        }
        try {
            iYoyoAidlInterface?.unInitMapRule()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
    }

    /**
     * sku 同步最新
     */
    @Synchronized
    fun skuSyncMapRule(totalSize: Int, data: List<YoYoItemInfo>?) {
        // @Synchronized keeps this call from running at the same time as initMapRule on the same
        // instance.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return
        }
        try {
            // Here RemoteException is only printed, not passed to logE as most wrappers do.
            iYoyoAidlInterface?.skuSyncMapRule(totalSize, data)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * 获取Sku映射结果
     */
    fun getSkuOutputMapRule(output: RecogOutputBean?): MapSkuOutBean? {
        return if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            null
        } else try {
            iYoyoAidlInterface?.getSkuOutputMapRule(output)
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            null
        }
    }

    /**
     * @param recogId     自动称需要传摄像匹配的 id
     * @param userSkuCode 人工匹配时要匹配的 sku
     * @param learnMode   学习模式
     */
    fun matchOptMapRule(recogId: Long, userSkuCode: String?, learnMode: Int): Int {
        return if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            Int.invalid()
        } else try {
            // recogId, userSkuCode and learnMode are sent to the remote updateMapSkuMark, and a
            // null reply goes through getOrDefault().
            iYoyoAidlInterface?.updateMapSkuMark(recogId, userSkuCode, learnMode)
                    .getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            Int.invalid()
        }
    }

    /**
     * 获取映射 SO 版本号
     */
    fun versionMapRule(): String {
        return if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            String.empty()
        } else try {
            iYoyoAidlInterface?.versionMapRule().getOrEmpty()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            String.empty()
        }
    }

    /**
     * 设置学习模式
     */
    fun setMapDataManager(data: ByteArray?, mode: SetStudyModeType): Reply<String> {
        // The real work is done by setMapStudyDataManager in the utils package; this wrapper only
        // adds the connection check and an error Reply.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return Reply(ReplyCode.Unknown, "服务异常，请重启应用")
        }
        return setMapStudyDataManager(data, mode)
    }

    /**
     * This overload sends only mode.code to the service and returns its result, or Int.invalid()
     * when there is no interface or the call fails.
     */
    fun setMapDataManager(mode: SetStudyModeType): Int {
        return try {
            if (iYoyoAidlInterface == null) {
                logE("YoYoService is null")
                Int.invalid()
            } else {
                iYoyoAidlInterface?.setMapDataManager(mode.code).getOrDefault()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
            Int.invalid()
        }
    }

    /**
     * 获取学习数据 SDK 模式
     */
    fun getMapDataManager(mode: SetStudyModeType): Reply<ByteArray> {
        // When the service is missing, the Reply carries an empty byte array rather than null.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return Reply(ReplyCode.Unknown, "操作失败", byteArrayOf())
        }
        return getMapStudyDataManager(mode)
    }

    /**
     * sku 管理
     */
    fun updateSkuStatusMapRule(list: List<YoYoItemInfo>, tag: Int): Int {
        // Returns the remote result through getOrDefault(); no interface or a RemoteException
        // gives Int.invalid().
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return Int.invalid()
        }
        try {
            return iYoyoAidlInterface?.updateSkuStatusMapRule(list, tag)
                    .getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return Int.invalid()
    }

    /**
     * sku 查询管理
     */
    fun getSkuStatusMapRule() {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return
        }
        try {
            iYoyoAidlInterface?.getSkuStatusMapRule()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
    }

    /**
     * 自动称修正学习数据
     */
    fun correctionLearnDataMapRule(output: RecogOutputBean?, list: List<YoYoItemInfo>?): Int {
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return Int.invalid()
        }
        try {
            // Always uses the UPDATE_SKU_FEATURE type, whereas dealLearnDataMapRule lets the
            // caller pick the type.
            return iYoyoAidlInterface?.dealLearnData(
                output, list, MapSkuFeatSpaceProcessModeType.UPDATE_SKU_FEATURE.type
            ).getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return Int.invalid()
    }

    /**
     * 按类型处理学习数据
     */
    fun dealLearnDataMapRule(output: RecogOutputBean, list: List<YoYoItemInfo>, type: Int): Int {
        // This wrapper and the ones below return a literal -1 for no service or a failed call, not
        // Int.invalid().
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return -1
        }
        try {
            return iYoyoAidlInterface?.dealLearnData(output, list, type).getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return -1
    }

    /**
     * 删除学习数据
     */
    fun delLearnDataMapRule(info: YoYoItemInfo?): Int {
        // A null info is passed on to the service as it is.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return -1
        }
        try {
            return iYoyoAidlInterface?.delLearnData(info)
                    .getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return -1
    }

    /**
     * 设置实时学习开关
     */
    fun matchLearningRealMapRule(isOpen: Boolean): Int {
        // isOpen is passed straight to the remote matchLearningReal call, and its reply goes
        // through getOrDefault().
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return -1
        }
        try {
            return iYoyoAidlInterface?.matchLearningReal(isOpen)
                    .getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return -1
    }

    /**
     * usb_camera_list 获取相机列表
     */
    fun getUsbCameraList(): String? {
        // usbCameraList is an AIDL getter, so reading this property is a remote call that can
        // throw RemoteException.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return null
        }
        try {
            return iYoyoAidlInterface?.usbCameraList
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return null
    }

    /**
     * usb_camera_set 设置相机
     */
    fun setUsbCamera(deviceName: String?) {
        // deviceName, which may be null, is sent to the service without any check.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return
        }
        try {
            iYoyoAidlInterface?.setUsbCamera(deviceName)
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
    }

    /**
     * 更新 sku 状态
     */
    fun updateSkuStatus(list: List<YoYoItemInfo>?, tag: Int?): Int {
        // A null tag is turned into a non-null value by getOrDefault() before the call, while a
        // null list is passed on as it is.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return -1
        }
        try {
            return iYoyoAidlInterface?.updateSkuStatus(list, tag.getOrDefault())
                    .getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return -1
    }

    /**
     * delete_sku_learning_data 删除 sku 学习数据
     */
    fun deleteSkuLearningData(infoItem: YoYoItemInfo?): Int {
        // Returns the remote result through getOrDefault(), or -1 when there is no service or the
        // call fails.
        if (iYoyoAidlInterface == null) {
            e("YoYoService is null")
            return -1
        }
        try {
            return iYoyoAidlInterface?.deleteSkuLearningData(infoItem)
                    .getOrDefault()
        } catch (e: RemoteException) {
            e.printStackTrace()
            logE(getStackTraceString(e))
        }
        return -1
    }
}
