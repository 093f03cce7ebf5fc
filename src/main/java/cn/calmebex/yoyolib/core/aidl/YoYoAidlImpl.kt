/*
 * Serves camera, recognition engine and SKU mapping operations to another process through the AIDL
 * stub. Camera calls go to UvcCameraUtils, engine calls to the LiteInstanceCommon instance, and
 * mapping calls to JniUtil. Both inference methods run only while the camera flag is true;
 * otherwise they post a restart-camera event and return null. Mapping data arrives in batches that
 * collect in one shared companion list until the stated total is reached. The whole list is then
 * handed over in one call and cleared.
 */
package cn.calmebex.yoyolib.core.aidl

import cn.calmebex.scalesingle.jni.JniUtil
import cn.calmebex.scalesingle.jni.UvcCameraUtils
import cn.calmebex.yoyolib.utils.PathConstant
import com.norroro.engine.LiteInstanceCommon
import com.norroro.engine.combean.RecogImageBean
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.combean.RecogRegionCropBean
import com.norroro.engine.combean.SdkConfigBean
import com.norroro.engine.rulebean.MapSkuOutBean
import com.vallaria.yoyobase.event.postEvent
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.event.EventMessage
import com.vallaria.yoyodata.sp.SharedRecordUtilV2
import com.vallaria.yoyodata.utils.ScBaseConfig

/**
 * description: Aidl 实现
 */
class   YoYoAidlImpl : IYoYoAidlInterface.Stub() {

    // 定义一个列表来存储接收到的数据项
    companion object{
        /**
         * Shared by every instance and locked on itself in both batch methods; it keeps partial
         * batches between calls, and batches from initMapRule and skuSyncMapRule land in the same
         * list.
         */
        private val dataList = mutableListOf<YoYoItemInfo>()
    }

    /**
     * Checks the same flag that shotUvc checks again, so null is returned whenever the camera is
     * not running.
     */
    override fun cameraGetPictures(): ByteArray? = if (UvcCameraUtils.cameraRunStatus()) {
        UvcCameraUtils.shotUvc()
    } else null

    override fun cameraInfo(): String {
        return UvcCameraUtils.cameraInfo()
    }

    override fun cameraVersion(): String {
        return UvcCameraUtils.version()
    }

    override fun unInitRecognition() {
        LiteInstanceCommon.instance.releaseLiteEngine()
    }

    /**
     * @param code 设备码
     */
    override fun initRecognition(code: String): Int {
        // Returns the engine's own status code for the given device code.
        return LiteInstanceCommon.instance.createLiteEngine(code)
    }

    override fun nativeGetVersion(): String {
        // A null engine version becomes an empty string.
        return (LiteInstanceCommon.instance.getYYVersion()?.toString()
            ?: String.empty()
                )
    }

    override fun recognitionJpegData(recognitionID: Long): RecogImageBean? {
        return LiteInstanceCommon.instance.getRecogImage(recognitionID)
    }

    override fun runInferenceCommon(
        x1: Int,
        y1: Int,
        x2: Int,
        y2: Int,
        x3: Int,
        y3: Int,
        x4: Int,
        y4: Int
    ): RecogOutputBean? {
        // The four corner points go into a crop bean only when the camera is running.
        return if (UvcCameraUtils.cameraRunStatus()) {
            LiteInstanceCommon.instance.let {
                val regionCropBean = RecogRegionCropBean(
                    x1,
                    y1,
                    x2,
                    y2,
                    x3,
                    y3,
                    x4,
                    y4
                )
                it.runInferenceCommon(regionCropBean)
            }
        } else {
            // The event type is the ordinal of EM_RESTART_CAMERA; the caller gets null and the
            // user sees a reconnect toast.
            val eventMessage = EventMessage()
            eventMessage.type = EventMessage.EventMessageType.EM_RESTART_CAMERA.ordinal
            postEvent(eventMessage)
            logE("发送重启相机")
            "相机异常,正在重连,请稍等".shortToast()
            null
        }
    }

    /**
     * 以图片byte[]形式进行识别
     * */
    override fun runInferenceCommons(data: ByteArray): RecogOutputBean? {
        return if (UvcCameraUtils.cameraRunStatus()) {
            LiteInstanceCommon.instance.let {
                // Uses a default crop bean with the caller's image bytes, yet still requires the
                // camera to be running.
                val regionCropBean = RecogRegionCropBean()
                it.runInferenceCommon(regionCropBean, data)
            }
        } else {
            val eventMessage = EventMessage()
            eventMessage.type = EventMessage.EventMessageType.EM_RESTART_CAMERA.ordinal
            postEvent(eventMessage)
            logE("发送重启相机")
            "相机异常,正在重连,请稍等".shortToast()
            null
        }
    }

    /**
     * 配置识别加载
     */
    override fun setYoyoSdkConfig(bean: SdkConfigBean?) {
        // A null bean is ignored and no setting changes.
        bean?.apply {
            //是否动态加载so
            ScBaseConfig.isLoadSoDynamically = this.isLoadSoDynamically
            ScBaseConfig.sdkDistinguishThreadNum = this.sdkDistinguishThreadNum
            ScBaseConfig.isOnlyLoad3288 = this.isOnlyLoad3288

            //yoyo 配置 sd卡路径
            PathConstant.path = this.rootPath.getOrEmpty()

            // The product line is applied last, after the thread count, load flags and root path.
            ScBaseConfig.setProductType(this.productLine.getOrDefault())
            logI("接收后的SdkConfigBean值：$bean")
        }
    }

    /**
     * 初始化
     */
    override fun initMapRule(totalSize: Int, data: List<YoYoItemInfo>) = synchronized(dataList) {
        // 接收数据
        dataList.addAll(data)

        // 当所有数据接收完成后，进行映射处理
        logI("数据处理中,总数据:${totalSize}==== 当前数据:${dataList.size}")

        // With totalSize 250 and batches of 100, 100 and 50, the third call reaches 250 and
        // triggers init; a totalSize of 0 or less completes on the first call.
        if (dataList.size >= totalSize) {
            logI("数据处理完成,开始初始化")
            // The copy is what JniUtil receives, so the clear below does not empty the list it was
            // given.
            val dataListCopy = ArrayList(dataList)
            if (dataListCopy.isNotEmpty()) {
                JniUtil.getInstance().init(dataListCopy)
            } else {
                logE("无传秤数据")
            }
            // 清空列表
            dataList.clear()

        }
    }

    /**
     * 释放映射规则
     */
    override fun unInitMapRule() {
        JniUtil.getInstance().unInit()
    }


    /**
     * @param totalSize 总数据量
     * 传秤映射规则
     * */
    override fun skuSyncMapRule(totalSize: Int, data: List<YoYoItemInfo>) = synchronized(dataList) {
        dataList.addAll(data)
        logI("数据处理中,总数据:${totalSize}==== 当前数据:${dataList.size}")
        // Same accumulation rule as initMapRule, but a completed set goes to updateMapSkuSync.
        if (dataList.size >= totalSize) {
            logI("数据处理完成,开始初始化")
            val dataListCopy = ArrayList(dataList)
            if (dataListCopy.isNotEmpty()) {
                JniUtil.getInstance().updateMapSkuSync(dataListCopy)
            } else {
                logE("无传秤数据")
            }
            // 清空列表
            dataList.clear()
        }
    }

    /**
     * 映射规则:算法输出结果生成映射sku
     */
    override fun getSkuOutputMapRule(output: RecogOutputBean): MapSkuOutBean? {
        return JniUtil.getInstance().skuOutput(output)

    }

    /**
     * 映射标记
     * @param recogID 识别标识
     * @param userSkuCode 用户选择的sku
     */
    override fun updateMapSkuMark(
        recogID: Long,
        userSkuCode: String?,
        learnMode: Int
    ): Int {
        // Passes the recognition id, the chosen SKU and the learn mode straight through and
        // returns JniUtil's code.
        return JniUtil.getInstance().updateMapSkuMark(recogID,userSkuCode,learnMode)

    }

    /**
     * 设置数据模式
     */
    override fun setMapDataManager(mode: Int): Int {
        logI("setMapDataManager 保存数据")
        return JniUtil.getInstance().setMapDataManager(mode)
    }

    /*** 获取映射规则版本*/
    override fun versionMapRule(): String {
        return JniUtil.getInstance().getVersion()

    }

    /**
     * 商品状态修改 - 上下架
     */
    override fun updateSkuStatusMapRule(list: List<YoYoItemInfo>, tag: Int): Int {
        return JniUtil.getInstance().updateSkuStatus(list, tag)

    }

    /**
     * 查询商品状态
     */
    override fun getSkuStatusMapRule() {
        JniUtil.getInstance().getSkuStatus()
    }

    /**
     * 处理训练数据
     */
    override fun dealLearnData(
        output: RecogOutputBean,
        list: MutableList<YoYoItemInfo>,
        type: Int
    ): Int {
        return JniUtil.getInstance().dealLearnData(output, list, type)

    }

    /**
     * 删除训练数据
     */
    override fun delLearnData(info: YoYoItemInfo): Int {
        return JniUtil.getInstance().deleteSkuLearningData(info)

    }

    /**
     * 实时映射开关
     */
    override fun matchLearningReal(isOpen: Boolean): Int {
        return JniUtil.getInstance().matchLearningReal(isOpen)

    }

    /**
     * 获取子进程ID
     * */
    override fun subProcessId(): Int {
        // Returns the pid of the process hosting this binder, not the caller's.
        return android.os.Process.myPid()
    }

    /**
     * 获取usb摄像头列表
     * */
    override fun getUsbCameraList(): String {
        // Reads the stored camera list string, or an empty string when none is saved.
        return SharedRecordUtilV2.getInstance().getDbInfo("usbDeviceNameList", "")
    }

    /**
     * 设置usb摄像头
     * */
    override fun setUsbCamera(deviceName: String) {
        // Only saves the handler under "cameraHandler"; no camera is reopened here.
        SharedRecordUtilV2.getInstance().saveDbInfo("cameraHandler", deviceName)

    }
    /**
     * 删除商品状态
     */
    override fun deleteSkuStatus(list: List<YoYoItemInfo>?): Int {
        return JniUtil.getInstance().deleteSkuStatus(list)

    }
    /**
     * 修改商品状态 - 上下架
     */
    override fun updateSkuStatus(list: MutableList<YoYoItemInfo>?,tag:Int): Int {
        // Same delegate as updateSkuStatusMapRule, but the list may be null.
        return JniUtil.getInstance().updateSkuStatus(list,tag)

    }
    /**
     * 删除训练数据
     */
    override fun deleteSkuLearningData(infoItem: YoYoItemInfo): Int {
        // Same delegate as delLearnData.
        return JniUtil.getInstance().deleteSkuLearningData(infoItem)

    }

}
