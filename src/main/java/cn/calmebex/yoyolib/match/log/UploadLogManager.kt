/*
 * Decides when pending match images and logs may be uploaded, and tracks whether a round is
 * running. On each call, intervalUploadLocalImageLog passes activation, time and token checks,
 * then fetches pending image records on an executor and hands them to UploadLimitManager. When
 * that queue empties, control returns through uploadImageFinish and uploadMatchLogs to AiMatchLog.
 * isUploadLog is the busy flag shared by these paths, and printTime delays new rounds by 15 s and
 * lets canUploadNextOne stop a running queue after 10 s.
 */
package cn.calmebex.yoyolib.match.log

import cn.calmebex.yoyolib.data.db.AppDatabase
import cn.calmebex.yoyolib.utils.getMainScaleInfo

import com.vallaria.net.http.CommonHttpService
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig

import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

object UploadLogManager {

    /**
     * Set by the executor task; cleared by uploadFinish(true), updateUploadStatus(false) or a
     * failed fetch.
     */
    private val isUploadLog = AtomicBoolean(false)
    private var printTime = 0L
    /**
     * Stays -1 until the first interval call, which only records the time, so rounds begin at
     * least 60 s later.
     */
    private var firstTime:Long = -1

    fun uploadImageFinish() {
        ThreadManager.getExecutorService().execute {
            uploadMatchLogs()
        }
    }

    private fun uploadMatchLogs() {
        val scaleinfo = getMainScaleInfo()
        val shopCode = scaleinfo.shop_code
        if (shopCode.isNullOrEmpty()) {
            SLogUtils.e("主秤 shopCode为null .... 可能未激活")
            uploadFinish(true)
            return
        }
        Thread.sleep(500)
        SLogUtils.i("开始批量上传日志!!!")
        AiMatchLog.getMatchLogInfoList(scaleinfo)
    }

    fun uploadFinish(isUpload: Boolean) {
        // Inverted: uploadFinish(true) clears the busy flag, and uploadFinish(false) sets it.
        isUploadLog.set(!isUpload)
        doPrintTime()
    }

    fun doPrintTime() {
        printTime = Date().time
    }

    fun canUploadNextOne(): Boolean {
        SharedRecordUtil.getInstance().isDBavaiable
        val dTimer = Date().time - printTime > 10000  //10秒间隔
        // True while the database is available and less than 10 s have passed since printTime.
        return SharedRecordUtil.getInstance().isDBavaiable && !dTimer
    }

    fun updateUploadStatus(isUploadLog: Boolean) {
        this.isUploadLog.set(isUploadLog)
        printTime = Date().time
        " 正在上传日志或者图片 .... $isUploadLog".logI()
    }

    fun intervalUploadLocalImageLog() {
        if (!ScBaseConfig.isActivateStatusAi) {
            " 未获取到激活状态 ".logE()
            return
        }
        if (firstTime == -1L) {
            firstTime = Date().time
            return
        }
        val dTime = Date().time - firstTime
        if (dTime < 60000) {
            " 打开app等待60s .... ".logI()
            return
        }
        //打印过程中等待15秒
        if (Date().time - printTime < 15000) {
            "正在识别或者打印等待15s .... ".logE()
            return
        }
        // Stamped before the busy-flag check, so a call that finds an upload running still pushes
        // the next attempt back 15 s.
        printTime = Date().time
        //打印日志和上传图片时候等待  等待成功后初始化printTime时间
        if (isUploadLog.get()) {
            " 正在上传日志或者图片 .... ".logE()
            return
        }
        if (ScBaseConfig.shopCode.isEmpty()) {
            " shopCode为null .... 可能未激活".logE()
            return
        }
        if (!Constant.getConfigToken().isEmpty() && !tokenTimeOut()) {
            ThreadManager.getExecutorService().execute{
                // Checked again on the executor thread because another task may have set the flag
                // after the outer check.
                if (isUploadLog.get()) {
                    " 正在上传日志或者图片 .... ".logI()
                    return@execute
                }
                isUploadLog.set(true)
                try {
                    // A null or empty result skips images and goes straight to the log upload.
                    val list =
                        AppDatabase.getInstance().logMatchInfoDao.getNeedUploadImageInfo(15)
                    if (null == list || list.isEmpty()) {
                        "暂时没有数据需要上传!!!".logI()
                        uploadMatchLogs()
                        return@execute
                    }
                    UploadLimitManager.getInstance().setUploadImageList(list)
                } catch (e: Exception) {
                    e.printStackTrace()
                    isUploadLog.set(false)
                }
            }
            return
        }
        " Qiniu token缺失 或 token 过期 .... 加载QiNiu token  ".logE()
        CommonHttpService.getInstance().loadQiNiuConfig()
    }

    // 七牛 token 保存时间超过 1740000 毫秒视为过期
    private fun tokenTimeOut(): Boolean {
        // A missing mQiNiuTimeStamp reads as 0, so the age equals the current epoch time and the
        // token counts as expired.
        val tokenTime =
            SharedRecordUtil.getInstance().getDbLong("mQiNiuTimeStamp", 0L)
        val dTime = Date().time - tokenTime
        return dTime > 1740000
    }
}
