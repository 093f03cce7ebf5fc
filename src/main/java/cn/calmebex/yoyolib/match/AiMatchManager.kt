/*
 * Runs recognition through YoYoAidlUtil, turns each output into an AIBean, and records the run as
 * a LogMatchInfo kept both in memory and in the database. matching infers on the crop corners that
 * savePoint loads and passes the output to outputMatchResult. That method maps the SKU rule output
 * to content beans and saves the captured JPEG through saveLog and matchFlagLog. Later calls to
 * updateMatchFlag and updateMatchingLog find that log through two maps: fileMd5Map (recognition ID
 * to picture digest) and matchLogMap (digest to log). The learning paths send images and chosen
 * SKUs to matchOptMapRule, and the caches are trimmed to recent entries.
 */
package cn.calmebex.yoyolib.match

import android.util.Log
import cn.calmebex.yoyolib.core.aidl.YCInfo
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.data.db.AppDatabase
import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo
import cn.calmebex.yoyolib.match.info.ConvertLog2LearnDataInfo
import cn.calmebex.yoyolib.match.log.AiMatchLog
import cn.calmebex.yoyolib.match.log.UploadLogManager
import cn.calmebex.yoyolib.utils.DictionaryUtil
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.WeightUtil
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import cn.calmebex.yoyolib.utils.getAiMatchNumber
import cn.calmebex.yoyolib.utils.getCommSoVersion
import cn.calmebex.yoyolib.utils.getMapRuleSoVersion
import cn.calmebex.yoyolib.utils.updateLocalDataSyncSo
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.norroro.engine.combean.RecogOutputBean
import com.norroro.engine.enums.MapMarkModeType
import com.yanzhenjie.andserver.util.DigestUtils
import com.vallaria.ui.bean.AIBean
import com.vallaria.ui.bean.AIContentBean
import com.vallaria.ui.bean.AIRawBean
import com.vallaria.ui.bean.CalRequestBean
import com.vallaria.ui.common.enums.MarkTypeEnum
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.getAppVersionName
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig
import java.util.Collections
import java.util.Date

/**
 * AI 识别管理
 */
object AiMatchManager {

    /**
     * Keyed by the picture digest (md5File) in matchFlagLog and read by updateMatchFlag. The
     * LinkedHashMap keeps insertion order, so clearCacheMatchLog trims the oldest entries first,
     * down to 5.
     */
    private var matchLogMap: MutableMap<String, LogMatchInfo> = Collections.synchronizedMap(LinkedHashMap())
    /**
     * Holds fused outputs that updateMatchingLog received before saveLog had produced a digest,
     * keyed by recognition ID. matchFlagLog uses an entry in place of the raw output and then
     * removes it.
     */
    private var outputLogMap: MutableMap<String, List<AIContentBean>> = Collections.synchronizedMap(LinkedHashMap())

    @Volatile
    var outputAndRecordIdMap = LinkedHashMap<String, com.norroro.engine.combean.RecogOutputBean>()

    private var gson = Gson()
    private var isLearnMode = false
    /**
     * Renewed with the current millisecond time when WeightUtil.recCount is below 2 after its
     * increment. It is stored with the recognition ID as his_operations "branchId:md5".
     */
    var branchId = String.empty()

    /**
     * The eight corner coordinates are filled by savePoint and stay 0 until it succeeds. matching
     * passes them in the order x1,y1,x2,y2,x4,y4,x3,y3, so the third and fourth corners are
     * swapped relative to the stored order.
     */
    var x1 = 0
    var y1 = 0
    var x2 = 0
    var y2 = 0
    var x3 = 0
    var y3 = 0
    var x4 = 0
    var y4 = 0

    /**
     * Maps a recognition ID string to the MD5 hex of its saved JPEG. saveLog always writes it;
     * learnMatchFlagV2 writes it only when the key is absent; updateMatchFlag, updateMatchingLog
     * and matchingLearnData read it.
     */
    var fileMd5Map: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())

    /**
     * 切换学习模式
     */
    fun changeLearnMode(isLearnMode: Boolean) {
        this.isLearnMode = isLearnMode;
    }

    /**
     * Splits cropPoint on commas, parses each part as a float and truncates toward zero, so "12.7"
     * becomes 12. With fewer than eight parts or a non-numeric part the exception is only logged:
     * fields assigned before the failing index keep their new values, and the rest keep their old
     * ones.
     */
    fun savePoint(){
        val cropPoint = SharedRecordUtil.getInstance().cropPoint
         val split = cropPoint.split(",")
        try{
            SLogUtils.i("截图区域:${GsonUtils.getGson().toJson(split)}")
            x1 = split[0].toFloat().toInt()
            y1 = split[1].toFloat().toInt()
            x2 = split[2].toFloat().toInt()
            y2 = split[3].toFloat().toInt()
            x3 = split[4].toFloat().toInt()
            y3 = split[5].toFloat().toInt()
            x4 = split[6].toFloat().toInt()
            y4 = split[7].toFloat().toInt()
        }catch (e: Exception){
            SLogUtils.e(Log.getStackTraceString(e))
        }

    }

    /**
     * @desc 开始学习识别
     */
    @Synchronized
    fun matchingLearnData(
        path: String,
        plu: String?,
        matchingTag: String?,
        itemName: String,
    ) {
        // Learns from a stored image: reads the file bytes, runs inference, then passes the result
        // to outputLearnMatchResult and learnMatchFlagV2 to bind plu to this recognition ID.
        // @Synchronized shares the object lock with matching and createLearnedDataByLog, so these
        // never overlap.
        val startTime = Date().time
        UploadLogManager.doPrintTime();
        val data = FileIOUtils.readFile2BytesByStream(path)
        logI("学习图片路径：$path");
        val recogTime = Date().time
        val output = YoYoAidlUtil.getInstance().runInferenceCommon(data)
        logE("matchingLearn 模型推理 时间 ===== ${Date().time - recogTime}")
        output?.let {
            // An output without attributes ends the call with nothing learned. A null output logs
            // the same message through the elvis branch.
            if (it.vecYcAttri==null || it.vecYcAttri.isEmpty()) {
                logE("matchingLearn 转化时间 ===== 识别失败,直接跳出")
                return;
            }
            // 2、 模型输出
            val outputTime = Date().time
            // This result is used only for the timing log; outputLearnMatchResult calls
            // getSkuOutputMapRule again on the same output.
            val skuOutput = YoYoAidlUtil.getInstance().getSkuOutputMapRule(it)
            SLogUtils.e("matchingLearn output 时间 ："+(Date().time - outputTime)+"  === size : "+skuOutput?.skuList.orEmpty().size)
            // 3、 识别结果
            val oldRecognizeInfo =
                outputLearnMatchResult(fileMd5Map.getOrDefault(matchingTag, String.empty()), output)
            // The fresh recogID is the key; learnMatchFlagV2 maps it to the digest looked up above
            // if the key is not already in fileMd5Map.
            learnMatchFlagV2(
                it.recogID.toString(), plu, itemName,
                oldRecognizeInfo
            )
            logE("matchingLearn 整体耗时 ${Date().time - startTime}")
        } ?: logE("matchingLearn 转化时间 ===== 识别失败,直接跳出")
    }

    /*
     *  @param isLearnMode  是否开启识别学习模式
     * 开始识别
     */
    @Synchronized
    fun matching(weight: String,isLearnMode: Boolean): AIRawBean {
        SLogUtils.e("outputMatchResultV2---------------  开始识别  -----------------")
        UploadLogManager.doPrintTime()
        var startTime = System.currentTimeMillis()

        // Inference runs on the region given by the crop corners. The recognition ID of the output
        // is then used as the "md5" key through outputMatchResult, saveLog and matchFlagLog.
        val output =  YoYoAidlUtil.getInstance().runInferenceCommon(x1,y1,x2,y2,x4,y4,x3,y3)
        // Measures only the inference call. It is passed on as a decimal string, and
        // outputMatchResult parses it back with toInt.
        val recMillis = Date().time - startTime
        val mRawData = AIRawBean()

        /** 识别SO返回结果  */
        if (output != null && output.vecYcAttri != null && !output.vecYcAttri.isEmpty()) {
            // 对识别结果处理成输出数据结构
             mRawData.data = outputMatchResult(output.recogID.toString(),
                output, weight, recMillis.toString(), isLearnMode);
            // 缓存当前识别结果
            mRawData.data.output = output
        }else{
            // A null output or one with no attributes gives a bean with retry_code 0, no items and
            // an empty message; output may be null here.
            val dateData = AIBean()
            dateData.retry_code = 0
            mRawData.message = String.empty()
            mRawData.data = dateData
            dateData.output = output
        }

        return mRawData;
    }

    /**
     * A locked item (isLock == 1) is unlocked and switched on, updated in the dictionary, synced
     * through a one-entry map, and then the key pool is rebuilt. With the default type 0 its
     * learned map-rule data is also deleted; other types skip that step. A null itemInfo does
     * nothing.
     */
    fun updateShopState(itemInfo : YoYoItemInfo?, type : Int = 0){
        itemInfo?.let {
            if (itemInfo.isLock == 1){
                itemInfo.isLock = 0
                itemInfo.isOn = 1
                val allItem = LinkedHashMap<String, YoYoItemInfo>()
                allItem[itemInfo.plu] = itemInfo
                DictionaryUtil.getInstance().updateItem(ScBaseConfig.isChinese2Pinyin(), itemInfo)
                val status = updateLocalDataSyncSo(allItem)
                DictionaryUtil.getInstance().initKeyPool()
                allItem.clear()
                SLogUtils.e("Learn 状态更新 status == $status")
            }
            if (type == 0){
                val skuStatus = YoYoAidlUtil.getInstance().delLearnDataMapRule(itemInfo)
                logE("Learn 学习结果删除 sku == " + itemInfo.plu + " 学习记录  skuStatus == " + skuStatus + " isLock == " + itemInfo.isLock + " isOn == " + itemInfo.isOn)
            }
        }
    }

    /**
     * @desc 识别SO返回结果
     * @param md5
     * @param output
     * @param weight
     * @param strMillis
     * @param isLearnMode
     */
    @Synchronized
    private fun outputMatchResult(
        md5: String,
        output: com.norroro.engine.combean.RecogOutputBean,
        weight: String,
        strMillis: String,
        isLearnMode: Boolean
    ): AIBean {
        // The output is cached by recognition ID before any check, so runs without SKU output are
        // cached as well. Trimming happens later, in matchFlagLog and updateMatchFlag.
        outputAndRecordIdMap[output.recogID.toString()] = output
        val aiBean = AIBean()
        aiBean.retry_code = 0
        aiBean.image_md5 = md5
        val currentTimeMillis = System.currentTimeMillis()
        // Each non-null attribute becomes a YCInfo with its code and its score widened to Double,
        // in output order. saveLog later takes element 0 as the top-1 score.
        val allYCList = mutableListOf<YCInfo>()
        //记录识别日志
        val remind = StringBuffer()
        remind.append("\n触发识别重量:$weight \n")
        remind.append("识别So推理时间:$strMillis \n")
        output.vecYcAttri?.forEach {
            it?.let { item ->
                val info = YCInfo()
                info.yoyo_code = item.ycCode.getOrEmpty()
                info.absolute_score = item.score.toDouble()
                allYCList.add(info)
            }
        }
        val rtmListTimeMillis = System.currentTimeMillis()
        // 新的SKU输出
        val skuOutputMapRule = YoYoAidlUtil.getInstance().getSkuOutputMapRule(output)
        remind.append("推荐So输出时间："+(System.currentTimeMillis() - rtmListTimeMillis)+" \n")
        // Adds the inference milliseconds to the time spent in this method so far, so "120" plus
        // 15 ms gives 135. strMillis must therefore be an integer string, which matching supplies.
        remind.append("输出识别总时间："+(strMillis.toInt()+(System.currentTimeMillis() - currentTimeMillis))+" \n")
        // The candidate code list is returned only in learn mode; saveLog still receives it in
        // both modes.
        if (isLearnMode) {
            aiBean.yoyo_list = allYCList
            logI("allYCList : "+GsonUtils.getGson().toJson(allYCList))
        }

        /******************* 保存图片，优化部分 *********************/
        // 识别次数 + 1
        WeightUtil.recCount++
        if (WeightUtil.recCount < 2) { // 历史操作序列
            // For example, recCount going from 0 to 1 starts a new branchId, while going from 1 to
            // 2 keeps the old one.
            branchId = System.currentTimeMillis().toString()
        }
        /** 测试用逻辑 */
        if (Constant.isShowLog()) {
            logI("识别：\t\t $strMillis\t\t ${WeightUtil.recCount}\t\t $md5\n")
        }
        // With no SKU output the picture is still logged, with an empty JSON list as the output.
        if (skuOutputMapRule == null ) {
            remind.append("暂无任何输出 \n")
            remind.append("----------------  识别结束  -----------------\n")
            SLogUtils.e(remind.toString())
            // In learn mode the save runs inline with count 1, so the caller gets filePath and the
            // picture digest. Otherwise the save is queued, and the bean returns without filePath,
            // its image_md5 still the recognition ID.
            if (isLearnMode) {
                val mRecogImageBean =
                    YoYoAidlUtil.getInstance().recogJpegData(output.recogID)
                mRecogImageBean?.let {
                    val filePath = saveLog(
                        md5,
                        output.recogID,
                        weight,
                        strMillis,
                        allYCList,
                        gson.toJson(emptyList<YCInfo>()),
                        1, mRecogImageBean.data
                    )
                    aiBean.filePath = filePath
                    aiBean.image_md5 = try{ DigestUtils.md5DigestAsHex(mRecogImageBean.data) }catch (e : Exception){ e.printStackTrace();String.empty() }
                }
            } else {
                ThreadManager.getExecutorService().execute {
                    val mRecogImageBean =
                        YoYoAidlUtil.getInstance().recogJpegData(output.recogID)
                    // recCount is read when the task runs, not when it was queued, so it can
                    // include later increments.
                    val tempCount = WeightUtil.recCount
                    mRecogImageBean?.let {
                        saveLog(
                            md5,
                            output.recogID,
                            weight,
                            strMillis,
                            allYCList,
                            gson.toJson(emptyList<YCInfo>()),
                            tempCount, mRecogImageBean.data
                        )
                    }
                }
            }
            return aiBean
        }
        val outputList = mutableListOf<AIContentBean>()
        val outputItemList = mutableListOf<YoYoItemInfo>()
        try {
            // Each SKU becomes an AIContentBean in rule order. itemList gets only SKUs found in
            // the dictionary, so it can be shorter than items. An exception stops the loop and
            // keeps what was built so far.
            skuOutputMapRule.skuList.orEmpty().forEach {
                    val mContentData = AIContentBean()
                    val itemInfo = DictionaryUtil.getInstance().findItemInfoByPlu(it.skuCode.getOrEmpty())
                    itemInfo?.let { iteminfo ->
                        outputItemList.add(iteminfo)
                    }
                    mContentData.sku_code = it.skuCode
                    mContentData.name = it.skuName
                    outputList.add(mContentData)
            }
        } catch (e: Exception) {
            SLogUtils.e(Log.getStackTraceString(e))
        }
        remind.append("----------------  识别结束  -----------------\n")
        aiBean.items = outputList
        aiBean.itemList = outputItemList
        SLogUtils.e(remind.toString())
        // Uses the same inline-or-queued split as the no-output branch, but logs the content list
        // as JSON.
        if (isLearnMode) { // 传统方式存储数据 (学习才存储图片和数据)
            YoYoAidlUtil.getInstance().recogJpegData(output.recogID)?.let {
                val filePath = saveLog(
                    md5,
                    output.recogID,
                    weight,
                    strMillis,
                    allYCList,
                    gson.toJson(outputList),
                    1, it.data
                )
                aiBean.filePath = filePath
                aiBean.image_md5  = try{ DigestUtils.md5DigestAsHex(it.data) }catch (e: Exception){ e.printStackTrace();String.empty() }
            }
        } else {
            ThreadManager.getExecutorService().execute {
                YoYoAidlUtil.getInstance().recogJpegData(output.recogID)?.let {
                    // Here too the count is taken inside the task, when it runs.
                    val tempCount = WeightUtil.recCount
                    saveLog(
                        md5,
                        output.recogID,
                        weight,
                        strMillis,
                        allYCList,
                        gson.toJson(outputList),
                        tempCount, it.data
                    )
                }
            }
        }
        return aiBean
    }

    /**
     * Returns the saved file path, or "" when the picture is null or empty or any step throws. The
     * digest is put into fileMd5Map before the file is written, so an exception later still leaves
     * that mapping in place.
     */
    private fun saveLog(
        md5: String,
        recogID: Long,
        weight: String,
        strMillis: String,
        allYCList: MutableList<YCInfo>,
        data: String,
        count: Int,
        picture :ByteArray ?
    ):String{
        picture?.takeIf { it.isNotEmpty() }?.let {
            try {
                // A digest failure stores "" as the file digest for this recognition ID.
                val md5DigestAsHex: String = try{ DigestUtils.md5DigestAsHex(it) }catch (e : Exception){ e.printStackTrace();String.empty() }// 理论上图片md5唯一
                fileMd5Map[md5] = md5DigestAsHex
                val filePath = YoyoFileUtils.saveBitmapByte2File(it, count, md5)
                SLogUtils.i("获取当前的图片为"
                            + filePath+" === md5 === "+recogID+" ==== md5DigestAsHex ==== "+md5DigestAsHex+"  === count=== "+count+" ==== branchId === "+branchId)
                val aiMatchNumber = getAiMatchNumber()
                SLogUtils.i("识别个数为:$aiMatchNumber")
                // weight must parse as Int and allYCList must be non-empty; otherwise the
                // exception is printed and "" is returned. The value from getAiMatchNumber goes
                // into is_auto_print, and auto_print_score is 0.0.
                matchFlagLog(
                    md5,
                    md5File = md5DigestAsHex,
                    md5s = String.empty(),
                    weight.toInt(),
                    strMillis,
                    data,
                    gson.toJson(allYCList),
                    gson.toJson(emptyList<YCInfo>()),
                    filePath,
                    allYCList[0].absolute_score,
                    aiMatchNumber, 0.0)
                return filePath
            }catch (e :Exception){e.printStackTrace()}
        } ?: SLogUtils.e("获取当前的图片为null ,jpeg_uid === "+recogID)
        return String.empty()
    }


    /**
     * Builds one log row, caches it under the file digest, trims both caches while keeping this
     * row, then inserts it. An insert failure is only printed, and the in-memory entry stays.
     */
    private fun matchFlagLog(
        md5: String,
        md5File: String,
        md5s: String,
        weight: Int,
        strMillis: String,
        output: String,
        allYc: String,
        outputYc: String,
        filePath: String,
        top1: Double,
        is_auto_print: Int,
        auto_print_score: Double
    ) {
        val infoO = LogMatchInfo()
        infoO.image_md5 = md5File
        infoO.filename = filePath
        infoO.yoyo_code = String.empty()
        infoO.sku_code = String.empty()
        infoO.md5s = md5s
        infoO.his_operations = "$branchId:$md5"
        SLogUtils.i("recogID====${md5} ===output=== ${GsonUtils.getGson().toJson(outputLogMap[md5]?:emptyList<AIContentBean>())} weight === $weight")
        // A fused output parked by updateMatchingLog replaces the output column and is consumed.
        // predict below always keeps the raw output.
        if (outputLogMap[md5] != null) {
            SLogUtils.i("使用融合数据")
            infoO.output = GsonUtils.getGson().toJson(outputLogMap[md5])
            outputLogMap.remove(md5)
        } else {
            infoO.output = output
        }
        infoO.predict_all = allYc
        infoO.predict = output
        infoO.weight = weight
        infoO.duration = strMillis
        // Stored in whole seconds, so 12345678 ms gives "12345". learnMatchFlagV2 writes
        // milliseconds instead.
        infoO.matched_at = (Date().time / 1000).toString()
        infoO.is_auto_print = is_auto_print
        // The format is "appVersion;commSoVersion;mapRuleSoVersion".
        infoO.ai_version = StringBuilder(getAppVersionName())
            .append(";").append(getCommSoVersion()).append(";").append(getMapRuleSoVersion()).toString()
        infoO.a_top1_score = top1
        infoO.shop_code = ScBaseConfig.shopCode
        infoO.company_id = String.empty()
        infoO.auto_print_score = auto_print_score
        infoO.device_id = ScBaseConfig.sn
        infoO.edge_version = getAppVersionName()
        infoO.created_at = (Date().time / 1000).toString()
        matchLogMap[md5File] = infoO
        // 清理缓存库
        clearCacheMatchLog(md5File)
        clearCacheRecogOutput()
        try {
            AppDatabase.getInstance().logMatchInfoDao.also {
                it.insert(infoO)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新打标信息
     *
     * @param cal
     */
    fun updateMatchFlag(cal: CalRequestBean) {
        // cal.image_md5 arrives as the recognition ID and is mapped to the file digest, falling
        // back to the ID itself. If no cached log exists, a fresh LogMatchInfo carries only the
        // fields set below.
        SLogUtils.i("=====md5===${cal.image_md5}====fileMd5====${fileMd5Map[cal.image_md5 ?: String.empty()]?:cal.image_md5}===type===${cal.choose_result_type}")
        val fileMd5 = fileMd5Map[cal.image_md5 ?: String.empty()]?:cal.image_md5
        val logMatchInfo: LogMatchInfo = matchLogMap[fileMd5]?:LogMatchInfo()
        // When "isStudy" is on (default true), the ID is parsed with toLong, so it must be
        // numeric. The chosen SKU is then fed to the map rule in normal mode.
        if (SharedRecordUtil.getInstance().getDbBoolean("isStudy", true)){
            // 更新融合列表
            YoYoAidlUtil.getInstance().matchOptMapRule(
                cal.image_md5.toLong(), cal.sku_id, MapMarkModeType.NORMAL_MODE.type)
        }else{
            SLogUtils.e("未开启实时学习")
        }
        // From here on cal.image_md5 holds the digest, so the cache cleanup and the database calls
        // key on the file.
        cal.image_md5 = fileMd5
        // 清理缓存库
        clearCacheMatchLog(cal.image_md5)
        clearCacheRecogOutput()
        logMatchInfo.choose_result_type = cal.choose_result_type
        val remind = StringBuffer()
        remind.append("updateMatchFlag --> SKU -- " + cal.sku_id + "  " + cal.sku_name + " \n")
        logMatchInfo.sku_code = cal.sku_id
        // A SKU of "0" means re-identify: only choose_result_type is written for that digest, and
        // the price fields and updateData are skipped.
        if ("0" == cal.sku_id) {
            //重新识别
            AppDatabase.getInstance().logMatchInfoDao.reIdentifyLogMatchInfo(logMatchInfo.choose_result_type, cal.image_md5)
            SLogUtils.e("updateMatchFlag --> 重新识别 -- 上次图片md5 " + cal.image_md5)
            return
        }
        remind.append("updateMatchFlag -->  ${logMatchInfo.output} \n")
        logMatchInfo.predict_index = "-1"
        logMatchInfo.selected_at = (Date().time / 1000).toString()
        logMatchInfo.price = cal.price
        logMatchInfo.price_unit = cal.price_unit
        logMatchInfo.sale_price = cal.sale_price
        logMatchInfo.amount = cal.amount
        logMatchInfo.sale_weight = cal.sale_weight
        logMatchInfo.bar_code = cal.bar_code ?: ""
        logMatchInfo.sku_name = cal.sku_name ?: ""
        logMatchInfo.scale_no = cal.scale_no ?: ""
        logMatchInfo.operator =  cal.operator ?: String.empty()
        // Saves the completed row, then updateData may switch the chosen item back on in the
        // background.
        AiMatchLog.updateLogMatchInfo(logMatchInfo, "0")
        updateData(cal)
    }

    /**
     * 更新融合数据
     *
     * @param output
     */
    fun updateMatchingLog(md5: String, output: List<AIContentBean>) {
        // Runs on the executor. If saveLog has not yet stored a digest for md5, the fused output
        // is parked for matchFlagLog. Otherwise the database row for the digest gets the new
        // output directly.
        ThreadManager.getExecutorService().execute {
            val fileMd5 = fileMd5Map[md5] ?: String.empty()
            SLogUtils.i("md5===${md5}====${fileMd5}")
            if(fileMd5.isEmpty()){
                SLogUtils.i("没有找到图片md5")
                outputLogMap[md5] = output
            }else{
                SLogUtils.i("更新融合数据")
                AppDatabase.getInstance().logMatchInfoDao.updateLogMatchInfo(
                    fileMd5, GsonUtils.getGson().toJson(output)
                )
            }
        }
    }

    /*
     *  @param cal
     *  更新商品状态和更新提示数据
     */
    private fun updateData(cal: CalRequestBean) {
        // If the chosen SKU exists and is switched off, turns it on and rewrites the full item
        // list to dataPath. An unknown SKU leaves everything unchanged because null?.getIsOn() is
        // not 0.
        ThreadManager.getExecutorService().execute {
            try {
                val itemInfo: YoYoItemInfo? = DictionaryUtil.getInstance().findItemInfoByPlu(cal.sku_id)
                if (itemInfo?.getIsOn() == 0) {
                    SLogUtils.e("下架商品，标记之后设为上架：" + itemInfo.plu + "  " + itemInfo.itemName)
                    itemInfo.setIsOn(1)
                    YoyoFileUtils.writeData(PathConstant.dataPath, DictionaryUtil.getInstance().getAllItemInfo())
                }
            } catch (e: Exception) {
                SLogUtils.e("updateData:"+Log.getStackTraceString(e))
            }
        }
    }

    /**
     * @desc
     * 模型输出结果
     * @param image_md5
     * @param output
     */
    fun outputLearnMatchResult(image_md5: String, output: com.norroro.engine.combean.RecogOutputBean?): AIBean {
        // Does the same SKU-to-content mapping as outputMatchResult, but without caching, timing
        // or saving the picture. A null SKU output returns a bean with only retry_code and
        // image_md5 set, without output or yoyo_list.
        val aiBean = AIBean()
        aiBean.retry_code = 0
        aiBean.image_md5 = image_md5
        try {
            val skuOutputMapRule = YoYoAidlUtil.getInstance().getSkuOutputMapRule(output)
            SLogUtils.e("LearnMode 学习模式结果得到如下输出 : "+GsonUtils.getGson().toJson(skuOutputMapRule?.skuList))
            if (skuOutputMapRule == null) return aiBean
            val outputList = mutableListOf<AIContentBean>()
            val outputItemList = mutableListOf<YoYoItemInfo>()
            try {
                 skuOutputMapRule.skuList.orEmpty().forEach {
                    val mContentData = AIContentBean()
                    val itemInfo = DictionaryUtil.getInstance().findItemInfoByPlu(it.skuCode.getOrEmpty())
                    itemInfo?.let { iteminfo ->
                        outputItemList.add(iteminfo)
                    }
                    mContentData.sku_code = it.skuCode
                    mContentData.name = it.skuName ?: String.empty()
                    outputList.add(mContentData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            aiBean.itemList = outputItemList
            aiBean.items = outputList
            // Unlike outputMatchResult, the raw output is attached here, and learnMatchFlagV2
            // reads its recogID.
            aiBean.output = output

            val allYCList = mutableListOf<YCInfo>()
            output?.vecYcAttri?.let { vecYcAttri ->
                vecYcAttri.forEach {
                    it?.let { item ->
                        val info = YCInfo()
                        info.yoyo_code = item.ycCode.getOrEmpty()
                        info.absolute_score = item.score.toDouble()
                        allYCList.add(info)
                    }
                }
                // yoyo_list is set whenever vecYcAttri is non-null, regardless of mode.
                aiBean.yoyo_list = allYCList
            }
            return aiBean
        } catch (e: Exception) {
            e.printStackTrace()
            return aiBean
        }
    }

    /*
     *  @param  sku
     *  添加到静默优化
     */
    fun learnMatchFlagV2(image_md5: String?,sku: String?, skuName : String, aiData: AIBean?) {
        // A null or empty sku or image_md5, or a sku of "0", returns silently with nothing
        // learned.
        sku ?: return
        if(sku.isEmpty())return
        image_md5 ?: return
        if(image_md5.isEmpty())return
        if(sku=="0")return
        // The first mapping for a recognition ID wins; an existing digest from saveLog is never
        // overwritten here.
        if(!fileMd5Map.containsKey(image_md5)){
            fileMd5Map[image_md5] = aiData?.image_md5.getOrEmpty()
        }
        SLogUtils.e("LearnMode 学习优化 recogID === "+image_md5+" image_md5 === "+"  sku === " + sku+"  == skuName  "+skuName)
        // 更新融合列表
        YoYoAidlUtil.getInstance().matchOptMapRule(
            aiData?.output?.recogID.getOrDefault(), sku, MapMarkModeType.LEARNING_MODE.type)
        // The row is keyed by the mapped digest, or "" if the map holds none. It is marked with
        // the StudyModel code and passed with "" and 9 to updateLogMatchInfo.
        val info = LogMatchInfo()
        info.sku_code = sku
        info.sku_name = skuName
        info.choose_result_type = MarkTypeEnum.StudyModel.code
        info.predict_all = gson.toJson(aiData?.yoyo_list)
        info.output = gson.toJson(aiData?.items ?: emptyList<AIContentBean>())
        // These timestamps are in milliseconds, unlike the seconds used in matchFlagLog and
        // updateMatchFlag.
        info.selected_at = Date().time.toString()
        info.updated_at = Date().time.toString()
        info.image_md5 = fileMd5Map[image_md5]?:String.empty()
        AiMatchLog.updateLogMatchInfo(info, String.empty(), 9)
    }

    /**
     * 清理缓存库
     *
     * @param image_md5
     */
    private fun clearCacheMatchLog(image_md5: String = String.empty()) = synchronized(matchLogMap) {
        // Locks on matchLogMap itself, the same mutex that Collections.synchronizedMap uses. Above
        // 5 entries, the loop walks in insertion order, removing every key except image_md5 and
        // breaking once the size is at most 5. An exception is logged, and the map keeps whatever
        // was removed by then.
        if (matchLogMap.size > 5) {
            try {
                val entries = matchLogMap.entries
                val it: MutableIterator<Map.Entry<String, LogMatchInfo>> = entries.iterator()
                while (it.hasNext()) {
                    val entry = it.next()
                    if (entry.key != image_md5) {
                        matchLogMap.remove(entry.key)
                        if (matchLogMap.size <= 5) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                logE(Log.getStackTraceString(e))
            }
        }
    }

    @Synchronized
    private fun clearCacheRecogOutput() {
        try {
            // Above 10 entries, keeps the last 10 keys in insertion order. For 13 keys, indices 3
            // through 12 survive. mutableMapOf is insertion-ordered, so clear plus putAll
            // preserves that order.
            if (outputAndRecordIdMap.size > 10) {
                val cache = mutableMapOf<String, RecogOutputBean>()
                val keys = outputAndRecordIdMap.keys
                for (i in keys.size - 10 until keys.size) {
                    outputAndRecordIdMap[keys.elementAt(i)]?.let {
                        cache[keys.elementAt(i)] = it
                    }
                }
                outputAndRecordIdMap.clear()
                outputAndRecordIdMap.putAll(cache)
            }
        } catch (e: java.lang.Exception) {
           logE(Log.getStackTraceString(e))
        }
    }

    /**
     * Replays learning from a logged image: runs inference on the file, calls getSkuOutputMapRule
     * (its result is unused), and then matchOptMapRule with the logged SKU and mark mode. Any
     * exception is printed.
     */
    @Synchronized
    fun createLearnedDataByLog(convertLog2LearnDataInfo: ConvertLog2LearnDataInfo) {
        try {
            val path = convertLog2LearnDataInfo.path
            logI("学习图片路径：$path");
            val data = FileIOUtils.readFile2BytesByStream(path)
            val output = YoYoAidlUtil.getInstance().runInferenceCommon(data)
            YoYoAidlUtil.getInstance().getSkuOutputMapRule(output)
            YoYoAidlUtil.getInstance().matchOptMapRule(
                output?.recogID.getOrDefault(), convertLog2LearnDataInfo.sku_code, convertLog2LearnDataInfo.mark_mode_type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
