/*
 * Keeps on-device match logs and temporary images within limits, and uploads match log rows to the
 * server. The three cleanup methods queue work on the ThreadManager executor. They compare file
 * times or row values against a cutoff in seconds from getLastDay. Two AtomicBoolean flags make a
 * second image or log cleanup return early while one is running. Uploading starts in
 * getMatchLogInfoList, which turns rows from logMatchInfoDao.logInfo into MatchLogInfo JSON, posts
 * it through CommonHttpService and hands the row ids to updateSyncStatus, while updateLogMatchInfo
 * and updateImageLog write later choices or image upload results back through the same DAO.
 */
package cn.calmebex.yoyolib.match.log

import android.util.Log

import cn.calmebex.yoyolib.data.db.AppDatabase
import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo
import cn.calmebex.yoyolib.utils.DeviceUtil
import cn.calmebex.yoyolib.utils.PathConstant

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.net.http.CommonHttpService
import com.vallaria.ui.bean.info.ShopCodeInfo
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.ext.getOrEmpty

import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean

/**
 * As an object, every field below is one shared copy, read and written both by callers and by
 * tasks on the executor.
 */
object AiMatchLog {


    /**
     * True while checkLocalImageCache's task runs; set at the start of its try and cleared in
     * finally, so an early return or exception still releases it.
     */
    private val isDeleteImage = AtomicBoolean(false)

    /**
     * Same guard for checkMatchLogCache's task, cleared in its finally.
     */
    private val isDeleteLog = AtomicBoolean(false)

    /**
     * In checkLocalImageCache a directory with fewer files is left alone; in
     * checkLocalAvailableMemory it caps deletions per run for more than 50000 files, and half of
     * it (5000) caps them otherwise.
     */
    private const val maxFileCount = 10000

    /**
     * checkMatchLogCache deletes only when the row count it reads is above this.
     */
    private const val maxLogCount = 10000

    /**
     * Millisecond time set on the first checkLocalImageCache call and again after every image run.
     */
    private var lastTime: Long = -1

    /**
     * Millisecond time set on the first checkMatchLogCache call and again after every log run.
     */
    private var lastCheckLogTime: Long = -1

    /**
     * Cutoff in seconds from getLastDay; files or rows dated before it are treated as old.
     */
    private var lastDayTime = -1L

    /**
     * Cutoff in seconds from get2Day, set once in init.
     */
    private var last2DayTime = -1L

    /**
     * Computed when the object is first used. checkLocalAvailableMemory and checkMatchLogCache
     * compute lastDayTime again at the start of each run, so the cutoff follows the date.
     */
    init {
        lastDayTime = getLastDay()
        last2DayTime = get2Day()
    }

    /**
     * 检查可用内存 （不足时删除前一天之前的临时文件）
     */
    fun checkLocalAvailableMemory() {
        // The whole check runs on the executor, so the call returns at once and failures only
        // reach printStackTrace.
        ThreadManager.getExecutorService().execute({
            try {
                lastDayTime = getLastDay()
                SLogUtils.i("memory 开始检测 内存信息")
                val availableMemoryRate = DeviceUtil.getAvailableMemoryRate()
                // Files are deleted only when DeviceUtil returns a value below 300; otherwise the
                // check just logs.
                if (availableMemoryRate < 300) {
                    val rootDir = File(PathConstant.localTmpDir)
                    var count = 0
                    if (rootDir.isDirectory and rootDir.exists()) {
                        val files: Array<File>? = rootDir.listFiles()
                        files?.apply {
                            if (files.isNotEmpty()) {


                                SLogUtils.i("当前tmp文件数量 ===== ${files.size}")



                                for (file in files) {
                                    try {
                                        // lastModified is in milliseconds, so it is divided by
                                        // 1000 to compare with the seconds cutoff.
                                        val lastDate = file.lastModified() / 1000
                                        if (lastDate < lastDayTime) {
                                            // count grows whether or not delete succeeds, so the
                                            // cap counts attempts.
                                            count ++
                                            file.delete()
                                        }
                                        // Checked after every file, old or not. Example: with
                                        // 60000 files the loop stops after 10000 attempts, with
                                        // 8000 files after 5000. listFiles gives no set order, so
                                        // which old files go first is not fixed.
                                        if (files.size > 50000) {
                                            if (count >= maxFileCount) {
                                                break
                                            }
                                        } else {
                                            if (count >= maxFileCount / 2) break
                                        }
                                    } catch (e: Exception) {
                                        // An error on one file is printed and the loop goes on to
                                        // the next.
                                        e.printStackTrace()
                                    }
                                }



                            }
                        }



                    } else {
                        SLogUtils.e("memory 开始检测 ${rootDir?.name} 不存在,,,,,跳过删除检测")
                    }
                } else {
                    SLogUtils.i("memory 开始检测 设备可用内存充足,不需要进行删除文件处理!")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }


    /**
     * 清理本地临时图片缓存
     */
    fun checkLocalImageCache() {
        if (lastTime == -1L) {
            lastTime = Date().time
        }
        ThreadManager.getExecutorService().execute({
            //排除重复删除
            if (isDeleteImage.get()) {
                SLogUtils.i("checkMatchLogCache 当前正在删除图片....")
                return@execute
            }

            try {
                isDeleteImage.set(true)
                val tmpImgDir = File(PathConstant.localTmpDir)
                if (tmpImgDir.isDirectory and tmpImgDir.exists()) {
                    // If listFiles returns null the task ends here; finally still resets the flag
                    // and lastTime.
                    val listFiles = tmpImgDir.listFiles() ?: return@execute
                    SLogUtils.i("checkMatchLogCache 当前图片文件数量 ---> ${listFiles.size}")
                    // Example: 9999 files return here; 10000 or more go on to deletion.
                    if (listFiles.size < maxFileCount) {
                        SLogUtils.e("checkMatchLogCache 当前图片文件数量少于 $maxFileCount 张")
                        return@execute
                    }
                    if (listFiles.isNotEmpty()) {
                        val fileList = ArrayList<File>()
                        for (info in listFiles) {
                            fileList.add(info)
                        }
                        val logCount: Int
                        // Over 20000 files up to 8000 are deleted in this run, otherwise up to
                        // 4000.
                        logCount = if (listFiles.size > 20000) 8000 else 4000
                        // The cutoff comes from getUploadFinishImage; if that is null,
                        // getUnUploadImage is tried, then getLastDay's value as a string.
                        var uploadFinishImage: String? =
                                AppDatabase.getInstance().logMatchInfoDao.getUploadFinishImage(logCount)
                        if (uploadFinishImage == null) {
                            uploadFinishImage = AppDatabase.getInstance().logMatchInfoDao.getUnUploadImage(logCount)
                        }
                        if (uploadFinishImage == null) {
                            uploadFinishImage = getLastDay().toString()
                        }
                        SLogUtils.i("checkMatchLogCache ==== $uploadFinishImage")
                        var count = 0
                        // The value is read as seconds and turned into milliseconds to compare
                        // with lastModified; a non-numeric string throws and is caught below. This
                        // local shadows the field only inside this block, so finally still writes
                        // the field.
                        val lastTime = uploadFinishImage.toLong() * 1000
                        for (info in fileList) {
                            if (info.lastModified() < lastTime) {
                                SLogUtils.e("当前删除图片路劲 === ${info.path}")
                                FileUtils.delete(info.path)
                                count++
                            }
                            // The check comes after the increment, so up to logCount files are
                            // deleted in one run.
                            if (count >= logCount) {
                                SLogUtils.i("本次删除图片数量:  $logCount")
                                break
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                lastTime = Date().time
                isDeleteImage.set(false)
            }
        })

    }

    /**
     * 检查日志缓存, 超过 maxLogCount 条时删除旧日志
     */
    fun checkMatchLogCache() {
        if (lastCheckLogTime == -1L) {
            lastCheckLogTime = Date().time
        }
        ThreadManager.getExecutorService().execute({
            if (isDeleteLog.get()) {
                SLogUtils.i("checkMatchLogCache 正在删除日志....")
                return@execute
            }
            try {
                isDeleteLog.set(true)
                lastDayTime = getLastDay()
                // The cutoff goes to the DAO as a decimal string of seconds.
                val allCountItem = AppDatabase.getInstance().logMatchInfoDao.getAllCountItem(lastDayTime.toString())
                SLogUtils.i("checkMatchLogCache 当前日志数量.... $allCountItem")
                if (allCountItem > maxLogCount) {
                    val start = Date().time
                    val start1 = Date().time
                    val logCount: Int
                    // Example: 35000 rows give 10000 per run, 12000 rows give 5000.
                    logCount = if (allCountItem > 30000) 10000 else 5000
                    val deleteMatchLog = AppDatabase.getInstance().logMatchInfoDao.getDeleteMatchLog(
                        lastDayTime.toString(),
                        logCount
                    )
                    val end1 = Date().time
                    val id: Int
                    // With rows from getDeleteMatchLog, count is their number minus one if fewer
                    // than logCount came back, otherwise logCount. For logCount 5000, 3000 rows
                    // give 2999 and 5000 rows give 5000. That count goes to getDeleteMatchedLogId.
                    if (!deleteMatchLog.isNullOrEmpty()) {
                        SLogUtils.i("checkMatchLogCache 当前日志数量.... ${deleteMatchLog.size}")
                        val count: Int = if (deleteMatchLog.size < logCount) {
                            if (deleteMatchLog.isEmpty()) {
                                0
                            } else {
                                deleteMatchLog.size - 1
                            }
                        } else {
                            logCount
                        }
                        SLogUtils.i("获取当前 count  === $count")
                        id = AppDatabase.getInstance().logMatchInfoDao.getDeleteMatchedLogId(lastDayTime.toString(), count)
                    } else {
                        // With no rows, the id comes from getDeleteMatchLogId with the full
                        // logCount.
                        SLogUtils.i("checkMatchLogCache 暂时未发现可删除数据 切换成删除本地未上传日志")
                        id = AppDatabase.getInstance().logMatchInfoDao.getDeleteMatchLogId(
                            lastDayTime.toString(),
                            logCount
                        )
                    }
                    // The logged amount is logCount, not the number of rows removed, which
                    // deleteMatchLogs(id) decides.
                    SLogUtils.i("需要删除 ID --- $id   删除的条目数量 == $logCount")
                    val start2 = Date().time
                    // Its own try lets the timing summary still be logged when the delete throws.
                    try {
                        AppDatabase.getInstance().logMatchInfoDao.deleteMatchLogs(id)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        SLogUtils.e("checkMatchLogCache 删除日志出现异常...${Log.getStackTraceString(e)}")
                    }
                    val end = Date().time

                    SLogUtils.i(
                        "checkMatchLogCache 删除日志的最终id  === $id   删除日志数量  ==  $logCount\n" +
                                "checkMatchLogCache 读取序列所需时间  === ${start1 - start}\n" +
                                "checkMatchLogCache 读取日志所需时间1 === ${end1 - start1}\n" +
                                "checkMatchLogCache 读取日志所需时间2 === ${start2 - end1}\n" +
                                "checkMatchLogCache 删除日志所需时间  === ${end - start2}\n" +
                                "checkMatchLogCache 删除日志整体时间  === ${end - start}"
                    )
                } else {
                    SLogUtils.i("checkMatchLogCache 日志数量小于 $maxLogCount,暂时不删除")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                SLogUtils.e("checkMatchLogCache 异常 ${Log.getStackTraceString(e)}")
            } finally {
                // Cleared even after an exception so the next call can run.
                isDeleteLog.set(false)
                lastCheckLogTime = Date().time
            }

        })
    }

    /**
     * Runs on the caller's thread, unlike the other writers here. type 9 passes the chosen SKU,
     * predictions, output and result type with image_md5 last. type 0 passes yc first and the full
     * sale fields. Any other type writes nothing.
     */
    fun updateLogMatchInfo(logMatchInfo: LogMatchInfo, yc: String, type: Int = 0) {
        when (type) {
            9 -> {
                SLogUtils.e("学习模式 md5=== ${logMatchInfo.image_md5} ==== type======= ${logMatchInfo.choose_result_type}")
                AppDatabase.getInstance().logMatchInfoDao.apply {
                    updateLogMatchInfo(
                            logMatchInfo.sku_code,
                            logMatchInfo.predict_all,
                            logMatchInfo.output,
                            logMatchInfo.selected_at,
                            logMatchInfo.choose_result_type,
                            logMatchInfo.sku_name,
                            logMatchInfo.updated_at,
                            logMatchInfo.image_md5
                    )
                }
            }
            0 -> {
                AppDatabase.getInstance().logMatchInfoDao.apply {
                    updateLogMatchInfo(
                            yc,
                            logMatchInfo.sku_code,
                            logMatchInfo.selected_at,
                            logMatchInfo.choose_result_type,
                            (logMatchInfo.predict_index ?: "-1").toInt(),
                            logMatchInfo.sku_name,
                            logMatchInfo.price,
                            logMatchInfo.price_unit,
                            logMatchInfo.sale_price,
                            logMatchInfo.amount,
                            logMatchInfo.sale_weight,
                            logMatchInfo.bar_code,
                            logMatchInfo.scale_no,
                            logMatchInfo.his_operations,
                            logMatchInfo.operator,
                            logMatchInfo.updated_at,
                            logMatchInfo.image_md5
                    )
                }
            }
        }
    }


    fun updateImageLog(info: LogMatchInfo) {
        ThreadManager.getExecutorService().execute {
            try {
                SLogUtils.i("is_upload --> ${info.is_upload} filename --> ${info.filename}  image_md5 --> ${info.image_md5}")
                // is_upload 1 records the uploaded filename for the image_md5; any other value
                // goes to uploadImageErrorLog with the md5 passed through getOrEmpty.
                if (info.is_upload == 1) {
                    AppDatabase.getInstance().logMatchInfoDao.uploadImgLogMatchinfo(info.is_upload,
                            info.filename, info.image_md5)
                } else {
                    AppDatabase.getInstance().logMatchInfoDao.uploadImageErrorLog(info.is_upload, info.image_md5.getOrEmpty())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 上传匹配日志
     */
    fun getMatchLogInfoList(mainScaleInfo: ShopCodeInfo) {
        // The DAO read and JSON building run on the caller's thread; any exception ends the
        // attempt with uploadFinish(true).
        try {
            val logInfoList = AppDatabase.getInstance().logMatchInfoDao.logInfo
            if (!logInfoList.isNullOrEmpty()) {
                val list: MutableList<MatchLogInfo> = arrayListOf()

                val idList: MutableList<Int> = arrayListOf()

                val shopCode = mainScaleInfo.shop_code

                // Without a shop code nothing is uploaded or marked, and the upload is still
                // reported finished.
                if (shopCode.isNullOrEmpty()) {
                    SLogUtils.e("店铺信息数据异常 *** shopCode --> $shopCode")
                    UploadLogManager.uploadFinish(true)
                    return
                }

                for (info in logInfoList) {
                    try {
                        // The id is added before the md5 check and before setData, so rows skipped
                        // for an empty image_md5 or a failed conversion still go to
                        // updateSyncStatus with the rest.
                        idList.add(info.id)
                        if (info.image_md5.isNullOrEmpty()) {
                            continue
                        }
                        info.shop_code = shopCode

                        val matchLog = MatchLogInfo().setData(info)

                        list.add(matchLog)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // When every row was skipped, they are marked without a network call.
                if (list.isEmpty()) {
                    updateSyncStatus(idList)
                    return
                }
                val content = GsonUtils.getGson().toJson(list)
                // On success all collected ids are marked synced. On failure only
                // uploadFinish(true) is called, so the rows keep their sync state.
                CommonHttpService.getInstance().uploadMatchLog(content,
                        { updateSyncStatus(idList) }, { info ->
                    logE("logInfoList : ${logInfoList.size} message : ${info.message}")
                    UploadLogManager.uploadFinish(true)
                })
            } else {
                UploadLogManager.uploadFinish(true)
            }
        } catch (e: Exception) {
            logE(e.message)
            e.printStackTrace()
            UploadLogManager.uploadFinish(true)
        }
    }

    /**
     * 更新上传中数据库 数据信息
     */
    private fun updateSyncStatus(idList: MutableList<Int>) {
        // Marks rows on the executor, then calls uploadFinish(true) whether or not any update
        // fails.
        ThreadManager.getExecutorService().execute {
            try {
                val supportSQLiteDatabase = AppDatabase.getInstance().openHelper.writableDatabase
                val errorList = mutableListOf<Int>()
                try {
                    // All updates share one transaction; a failing id is recorded and the loop
                    // goes on, so setTransactionSuccessful is reached and endTransaction in
                    // finally closes it.
                    supportSQLiteDatabase.beginTransaction()
                    for (id in idList) {
                        try {
                            // id is an Int, so only digits go inside the quotes of the SQL text.
                            supportSQLiteDatabase.execSQL("update LogMatchInfo set is_sync = 1 where id =" + "\'$id\'")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            errorList.add(id)
                        }
                    }
                    supportSQLiteDatabase.setTransactionSuccessful()
                } finally {
                    supportSQLiteDatabase.endTransaction()
                }
                // When any update failed, every id in idList is run again outside the
                // transaction. The first exception there ends the whole retry.
                if (errorList.size > 0) {
                    try {
                        for (id in idList) {
                            supportSQLiteDatabase.execSQL("update LogMatchInfo set is_sync = 1 where id =" + "\'$id\'")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                UploadLogManager.uploadFinish(true)
            } catch (e: Exception) {
                e.printStackTrace()
                UploadLogManager.uploadFinish(true)
            }
        }
    }

    /**
     * Seconds at the start of the previous UTC day, minus 28800 (eight hours). Example: at
     * 216000000 ms, 216000000 / 86400000 = 2, then (2 - 1) * 86400 - 28800 = 57600.
     */
    private fun getLastDay() = ((Date().time / (1000 * 3600 * 24)) - 1) * 24 * 3600 - 60 * 480

    /**
     * Same sum two days back: at 216000000 ms, (2 - 2) * 86400 - 28800 = -28800.
     */
    private fun get2Day() = ((Date().time / (1000 * 3600 * 24)) - 2) * 24 * 3600 - 60 * 480

}
