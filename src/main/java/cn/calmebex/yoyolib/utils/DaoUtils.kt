/*
 * Probes the Room database on a background thread by reading from the online-state table. If
 * anything in the probe throws, it flags a database error in ScBaseConfig, deletes the whole db
 * directory, and shows a toast on the main thread.
 */
package cn.calmebex.yoyolib.utils

import android.os.Handler
import android.os.Looper
import cn.calmebex.yoyolib.data.db.AppDatabase
import com.blankj.utilcode.util.FileUtils
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.utils.ScBaseConfig
import java.io.File

object DaoUtils {

    /**
     * 检查数据库
     */
    fun checkRoomVersion() {
        // The probe runs on the shared executor, so the log line at the end is written before the
        // check has finished.
        ThreadManager.getExecutorService().execute {
            val dInfo = File(PathConstant.path + File.separator + "db")
            val fInfo: File = File(dInfo,"scaleOnline.db")

            SLogUtils.i("file ---> ${fInfo.absoluteFile}")
            try {
                if (dInfo.exists() && dInfo.isDirectory) {
                    val file = File(dInfo,"scaleOnline.db")
                    SLogUtils.i("file ---> ${file.isFile}  -->${file.canRead()}  length -->${file.length()}")
                    // Only a readable file longer than 4 bytes is queried, so a missing or empty
                    // file skips the probe and is not treated as an error.
                    if (file.canRead() && file.isFile && file.length() > 4) {
                        val itemList = AppDatabase.getInstance().onlineStateDao.oneItem ?: listOf()
                        SLogUtils.i("onlineDatabase  count --> ${itemList.size}")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ScBaseConfig.setDatabaseError(true)
                if (dInfo.exists()) {
                    // This removes scaleOnline.db together with everything else in the db
                    // directory.
                    FileUtils.delete(dInfo)
                }
                // The toast is posted to the main looper because this catch block runs on the
                // executor thread.
                Handler(Looper.getMainLooper()).post {
                    "检测到数据异常,请稍后重新传称!!!".shortToast()
                }
            }
        }

        SLogUtils.i("version --> checkRoomVersion")
    }
}
