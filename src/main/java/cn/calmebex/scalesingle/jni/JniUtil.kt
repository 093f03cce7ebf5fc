/*
 * Wraps the LiteInstanceMapRule engine singleton, which maps recognition output to SKUs: it
 * creates and releases the engine, pushes item lists, marks recognition results and manages
 * learned feature data. Callers reach it through getInstance(), and most methods turn YoYoItemInfo
 * entries into Sku-based beans (SkuInfoBean or MapSkuFeatInfo) and return the engine's int status.
 * init is where the engine is created, where DownloadUtils.isInitJNI and the companion isLoadSo
 * flag are set, where the stored learning switch is applied and where the first item sync runs.
 * unInit and unInitSo both release the engine, but unInit clears only isInitJNI and unInitSo
 * clears only isLoadSo.
 */
package cn.calmebex.scalesingle.jni

import android.text.TextUtils
import android.util.Log

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.DownloadUtils
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.YoyoFileUtils

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.norroro.engine.LiteInstanceMapRule
import com.norroro.engine.combean.RecogFeatBean
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.combean.RecogYcAttriBean
import com.norroro.engine.enums.MapSkuFeatSpaceProcessModeType
import com.norroro.engine.enums.MapSkuManagerModeType
import com.norroro.engine.rulebean.MapSkuFeatInfo
import com.norroro.engine.rulebean.MapSkuFeatManagerInfoBean
import com.norroro.engine.rulebean.MapSkuOutBean
import com.norroro.engine.rulebean.Sku
import com.norroro.engine.rulebean.SkuInfoBean
import com.norroro.engine.rulebean.SkuManagerInfoBean
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.sp.SharedRecordUtil

import java.util.Date

/**
 * @Description: JNI调用管理类
 */

class JniUtil {

    fun init(data: List<YoYoItemInfo>) {
        try {
            // The handle is only logged and compared with zero; it is not stored or passed to
            // later calls.
            var handle = LiteInstanceMapRule.instance.createLiteEngine()
            SLogUtils.i("推荐handle:$handle")
            // A handle of 0 or less means the engine was not created. The flags and learning switch
            // are then skipped, but the sku sync below still runs.
            if (handle > 0L) {
                DownloadUtils.isInitJNI=true
                isLoadSo = true
                SLogUtils.i("推荐So初始化成功")
                // The version string is saved to shared records on each successful creation; it is
                // an empty string if the engine returns null.
                val version = getVersion()
                SLogUtils.i("推荐so版本:$version")
                SharedRecordUtil.getInstance().setMapRuleSoVersion(version)
                // The stored "isStudy" value defaults to true, so real-time learning is switched
                // on unless it was saved as false.
                val st = SharedRecordUtil.getInstance().getDbBoolean("isStudy", true)
                //根据是否学习，设置实时学习开关
                matchLearningReal(st)

            }
            //更新商品
            updateMapSkuSync(data)
        } catch (e: Exception) {
            "推荐so版本初始化失败  + ${Log.getStackTraceString(e)}".logE()
        }

    }

    /**
     * 反初始化
     */
    fun unInit() {
        SLogUtils.i("反初始化推荐So")
        LiteInstanceMapRule.instance.releaseLiteEngine()
        DownloadUtils.isInitJNI=false

    }

    /**
     * 获取版本
     */
    fun getVersion(): String = (LiteInstanceMapRule.instance.getVersion()?.toString()
            ?: String.empty())

    /**
     * 获取输出结果
     */
    fun skuOutput(output: RecogOutputBean): MapSkuOutBean? {
        val time = System.currentTimeMillis()
        // The engine may return null, which is passed straight to the caller; the elapsed
        // milliseconds and the JSON form of the bean are logged.
        val bean = LiteInstanceMapRule.instance.getMapGetSkuOutput(output)
        "so推荐输出时间 : ${System.currentTimeMillis() - time}  ; bean : ${GsonUtils.getGson().toJson(bean)}".logI()

        return bean
    }

    /**
     * 同步
     */
    fun updateMapSkuSync(data: List<YoYoItemInfo>) {
        // Any exception is logged and swallowed, so callers get no failure signal, and the final
        // sync result is only logged.
        try {
            "开始同步：${data.size}条".logI()
            var t = System.currentTimeMillis()
            FileUtils.createOrExistsDir(PathConstant.pathSku)
            LiteInstanceMapRule.instance.let { rule ->
                for (i in data.indices) {
                    val skuInfo = SkuInfoBean()
                    skuInfo.lockTag = (data[i].isLock)
                    skuInfo.saleTag = data[i].isOn
                    val sku = Sku()
                    sku.skuName = data[i].itemName
                    sku.skuCode = data[i].plu
                    skuInfo.sku = sku
                    rule.setMapSkuPush(skuInfo)
                }
                // This time covers only the directory check and the push loop, not the sync call.
                var tc = System.currentTimeMillis() - t
                "同步写入时间 >> $tc".logI()
                val result = rule.updateMapSkuSync()
                "skusync >> $result".logI()
            }

        } catch (e: Exception) {
            Log.getStackTraceString(e).logE()
        }

    }


    /**
     * 设置实时学习生效  0：关闭 1：开启
     */
    fun matchLearningReal(isOpen: Boolean): Int {
        // Both branches overwrite this initial 0 with the engine result of mapSetParam on
        // parameter 0, with value 1 to open or 0 to close.
        var result = 0

        if (isOpen) {
            result = LiteInstanceMapRule.instance.mapSetParam(0, 1)
            ("开启实时学习     " + result).logI()
        } else {
            result = LiteInstanceMapRule.instance.mapSetParam(0, 0)
            ("关闭实时学习     " + result).logI()

        }
        return result
    }

    /**
     * 标记商品
     * @param recogID Long
     * @param skuCode String skuCode
     */
    fun updateMapSkuMark(recogID: Long, skuCode: String): Int {
        var markStatus = Int.invalid()

        // An empty skuCode skips the engine and returns the Int.invalid() value unchanged.
        if (!TextUtils.isEmpty(skuCode)) {
            markStatus = LiteInstanceMapRule.instance.updateMapSkuMark(recogID, skuCode)
            if (Constant.isShowLog) {
                val log = "标记：$skuCode\t\t $recogID\n"
                log.logI()
            }
            "matchopt:$markStatus".logI()
        }

        return markStatus
    }

    //根据skuCode标记菜品
    fun updateMapSkuMark(recogID: Long, skuCode: String?, learnMode: Int): Int {
        // A null or empty skuCode returns -1 without calling the engine. Because of the isEmpty
        // check, the ?: "" fallback below never applies.
        var matchopt = -1
        if (!TextUtils.isEmpty(skuCode)) {
            matchopt = LiteInstanceMapRule.instance.updateMapSkuMark(recogID, skuCode ?: "", learnMode)
            "matchopt:$matchopt".logI()

        }
        return matchopt
    }

    /**
     * 设置学习模式
     */
    fun setMapDataManager(modeType: Int): Int {
        SLogUtils.i("stateStock 保存学习记录 modeType:$modeType")
        var status = LiteInstanceMapRule.instance.setMapDataManager(modeType)
        status.let {
            // A status of 0 is logged as success, and any other value as failure. The status is
            // returned either way.
            if (it == 0) {
                "stateStock 保存学习记录成功".logI()
            } else {
                "stateStock 保存学习记录失败  status:$status".logI()
            }
        }
        return status
    }

    /**
     * 删除商品bean
     */
    fun deleteSkuStatus(list: List<YoYoItemInfo>?): Int {
        val skuList = ArrayList<SkuInfoBean>()
        // A null list leaves skuList empty, yet the engine call below still runs with size 0 and
        // an empty array.
        list?.let {
            for (i in it.indices) {
                val itemInfo = it[i]
                val infoBean = SkuInfoBean()
                val sku = Sku()
                sku.skuCode = itemInfo.plu
                sku.skuName = itemInfo.itemName
                infoBean.sku = sku
                infoBean.saleTag = itemInfo.isOn
                infoBean.lockTag = itemInfo.isLock
                skuList.add(infoBean)
            }
        }

        val rule = LiteInstanceMapRule.instance
        val skuInfo = SkuManagerInfoBean().let {
            if (list != null) {
                it.skuListSize = list.size
            } else {
                it.skuListSize = 0
            }
            it.skuList = skuList.toTypedArray()
            // The same SkuManagerInfoBean type and setMapSkuManager call handle both deletion and
            // status updates; only this mode value differs.
            it.mode = MapSkuManagerModeType.DELETE_SKU.type
            it
        }

        return rule.setMapSkuManager(skuInfo)
    }


    /***
     * 更新商品状态
     * 备注：tag 为 2 时删除商品
     */
    @JvmOverloads
    fun updateSkuStatus(list: List<YoYoItemInfo>?, tag: Int = 0): Int {
        // A null or empty list returns -1 before tag is examined, so not even a delete reaches the
        // engine.
        if (list.isNullOrEmpty()) {
            "updateSkuStatus list is empty".logI()
            return -1
        }

        // Only tag 2 changes behaviour. Any other tag, such as 0 or 1, sends an UPTATE_SKU_STATUS
        // request. For example, 3 items give skuListSize 3 and a 3-element array.
        if (tag == 2) {
            return deleteSkuStatus(list)
        }
        "待更新的商品数量：${list.size}".logI()
        val skuList = ArrayList<SkuInfoBean>()
        for (item in list) {
            val infoBean = SkuInfoBean()
            infoBean.lockTag = item.isLock
            infoBean.saleTag = item.isOn
            //不要盲目的修改这里的sku构造
            val sku = Sku()
            sku.skuName = item.itemName
            sku.skuCode = item.plu
            infoBean.sku = sku
            skuList.add(infoBean)
        }

        val bean = SkuManagerInfoBean().let {

            it.mode = MapSkuManagerModeType.UPTATE_SKU_STATUS.type
            it.skuListSize = skuList.size
            it.skuList = skuList.toTypedArray()
            it
        }

        "开始更新商品状态 tag : $tag".logI()
        return LiteInstanceMapRule.instance.setMapSkuManager(bean);
    }

    /**
     * 更新so状态到缓存和文件
     */
    fun getSkuStatus() {
        //更新到文件
        YoyoFileUtils.writeData(PathConstant.dataPath, DictionaryUtil.getInstance().getAllItemInfo())
        // Only the dictionary's full item list is written to the data file here; the engine is not
        // queried.
        SLogUtils.i("已更新So状态到缓存和文件")
    }

    /**
     * Sends every item with featLength 0, passes type unchanged as the feature-manager mode and
     * returns the engine's status.
     */
    fun dealLearnData(output: RecogOutputBean, list: List<YoYoItemInfo>, type: Int): Int {
        val start = System.currentTimeMillis()
        val skuList = ArrayList<MapSkuFeatInfo>()
        for (i in list) {
            val skuFeatInfo = MapSkuFeatInfo()
            val sku = Sku()
            sku.skuCode = i.plu
            sku.skuName = i.itemName
            skuFeatInfo.sku = sku
            skuFeatInfo.featLength = 0
            skuList.add(skuFeatInfo)
        }

        val rule = LiteInstanceMapRule.instance
        val featManagerInfo = MapSkuFeatManagerInfoBean().let {
            it.mode = type
            it.skuListSize = list.size
            it.skuList = skuList.toTypedArray()
            it
        }

        val feature = rule.setMapSkuFeatManager(output, featManagerInfo)
        var deal = ""
        // Only the update and query modes get a label. Any other type logs with an empty prefix
        // but is still sent to the engine.
        when (type) {
            MapSkuFeatSpaceProcessModeType.UPDATE_SKU_FEATURE.type -> {
                deal = "矫正"
            }

            MapSkuFeatSpaceProcessModeType.QUERY_SKU_FEATURE_LENGTH.type -> {
                deal = "查询"
            }
        }

        "${deal}学习数据 feature  == $feature  ; ${deal}学习数据耗时 ${Date().time - start}".logI()

        return feature
    }

    /**
     * 删除学习
     *
     * @param infoItem item info
     */
    fun deleteSkuLearningData(infoItem: YoYoItemInfo): Int {

        // Removes learned features for one item by sending the DELETE_SKU_FEATURE mode with a
        // one-element skuList, so skuListSize is 1.
        return LiteInstanceMapRule.instance.let { rule ->
            val createOutPut = RecogOutputBean()
            // The output bean carries one attribute with an empty ycCode and one zero-length
            // feature array, not a real recognition result.
            createOutPut.vecYcAttri = arrayOf(RecogYcAttriBean().apply { ycCode = String.empty() })
            createOutPut.vecFeat = arrayOf(RecogFeatBean().apply { data = floatArrayOf() })


            val featManagerInfo = MapSkuFeatManagerInfoBean().let {
                it.mode = MapSkuFeatSpaceProcessModeType.DELETE_SKU_FEATURE.type
                it.skuListSize = 1
                val skuFeatInfo = MapSkuFeatInfo()
                skuFeatInfo.featLength = 0
                val sku = Sku()
                sku.skuName = infoItem.itemName
                sku.skuCode = infoItem.plu
                skuFeatInfo.sku = sku
                it.skuList = arrayOf(skuFeatInfo)
                it
            }
            val status = rule.setMapSkuFeatManager(createOutPut, featManagerInfo)

            "删除学习数据 skuInfo  == $status".logI()
            status
        }
    }


    companion object {
        /**
         * Volatile makes an instance written under the lock visible to threads that read it
         * without the lock.
         */
        @Volatile
        //单例核心
        private var instance: JniUtil? = null

        /**
         * init sets this to true only when the handle is positive. Only unInitSo resets it; unInit
         * leaves it true.
         */
        var isLoadSo: Boolean = false

        /**
         * The first null check skips locking once an instance exists. The second check inside
         * synchronized(this) stops two concurrent first calls from each creating an instance.
         */
        fun getInstance(): JniUtil {
            return instance
                ?: synchronized(this) {
                    instance
                        ?: JniUtil().apply {
                            SLogUtils.i("jniUtil初始化")
                            instance = this
                        }
                }
        }

        /**
         * 反初始化
         */
        fun unInitSo() {
            // Unlike unInit, this leaves DownloadUtils.isInitJNI unchanged.
            LiteInstanceMapRule.instance.releaseLiteEngine()
            isLoadSo = false
        }

    }

}
