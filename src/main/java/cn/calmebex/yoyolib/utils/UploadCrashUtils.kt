/*
 * Uploads every file in a log directory to QiNiu storage once the upload config has loaded, and
 * reports each file's outcome to the listener. When all files have a result, it registers the
 * uploaded ones with the server through deviceLog. deviceLog deletes those local files only after
 * that report succeeds. The upload callbacks share the counters and lists created in uploadCrash,
 * and getDateStr supplies the day folder used in each storage key.
 */
package cn.calmebex.yoyolib.utils

import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import com.blankj.utilcode.util.FileUtils
import com.vallaria.net.http.CommonHttpService
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.LogsInfo
import com.vallaria.yoyonet.qiniu.QiNiuManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

fun uploadCrash(path: String, listener: HttpCallbackListener<Any>?) {
    val files = File(path)
    val logsList = arrayListOf<LogsInfo>()
    val logsok = arrayListOf<File>()
    // Successes and failures are counted apart so that a callback can tell when every file has a
    // result.
    val count = AtomicInteger(0)
    val countError = AtomicInteger(0)
    logI("path : $path")
    // When the path is missing, nothing is uploaded and the listener is never called; an empty or
    // unlistable directory below also ends without a callback.
    if (files.exists()) {
        CommonHttpService.getInstance().loadQiNiuConfigV2({
            try {
                files.listFiles()?.let {
                    if (it.isEmpty()) return@let
                    it.forEach { file ->
                        val dateStr = getDateStr(Date(file.lastModified()))
                        // The key groups logs by modification day and device sn, and the appended
                        // current time keeps repeated uploads of the same file name apart.
                        val fileName = "/logs/" + dateStr + "/" + ScBaseConfig.sn + "/" + file.name + "_" + System.currentTimeMillis()
                        QiNiuManager.getInstance().uploadFile(file.path, fileName) { code, msg, _ ->
                            if (code == 0) {
                                logsList.add(LogsInfo(file.name, file.lastModified(), fileName))
                                logsok.add(file)
                                count.getAndIncrement()
                            } else {
                                SLogUtils.e("uploadFile  $msg")
                                countError.getAndIncrement()
                            }
                            // 所有文件都有了结果（成功或失败）后上报成功的日志
                            if (count.get() > 0 && count.get() == (it.size - countError.get())) {
                                // count plus countError reaches it.size only on the last callback,
                                // so this runs once, and only if at least one file succeeded; e.g.
                                // 3 files with 1 failure run it when count reaches 2.
                                logI("logsList : ${logsList.size}")
                                deviceLog(logsList, logsok)
                            }
                            // Called once per file: success for an uploaded file, failure with the upload's message otherwise.
                            if (code == 0) listener?.onEventActivitySuccess(Reply(code = ReplyCode.Success, msg = msg))
                            else listener?.onEventActivityFailure(Reply(code = ReplyCode.Unknown, msg = msg))
                        }
                    }
                }
            } catch (ex: Exception) {
                // An exception while listing files or starting uploads is reported as one failure.
                listener?.onEventActivityFailure(Reply(code = ReplyCode.Unknown, msg = ex.message))
                ex.printStackTrace()
            }
        }, {
            // If the upload config cannot load, no file is uploaded and this is the only callback.
            listener?.onEventActivityFailure(Reply(code = ReplyCode.Unknown, msg = it.message, response = it))
            SLogUtils.e("QiNiu获取失败  ${it.message}")
        })
    }
}

/**
 * Files are deleted only in the success branch, so a failed report leaves them on disk for a later
 * uploadCrash run.
 */
fun deviceLog(logsList: List<LogsInfo>, file: List<File>) {
    CommonHttpService.getInstance().uploadDeviceLog(logsList, {
        logI("file : ${file.size}")
        file.forEach {
            if (it.exists()) {
                val delete = FileUtils.delete(it) //删除单个文件
                if (delete) {
                    logI("删除单个文件" + it.path + "成功！")
                } else {
                    logE("删除单个文件" + it.path + "失败！")
                }
            } else {
                logE("删除单个文件失败：" + it.path + "不存在！")
            }
        }
        logI("deviceLog上传成功")
    }, {
        logE("deviceLog:${it.message}")
    })
}

fun getDateStr(date: Date): String? {
    // The pattern has day precision, so files modified on the same day share one folder in the
    // key.
    val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    return formatter.format(date)
}
