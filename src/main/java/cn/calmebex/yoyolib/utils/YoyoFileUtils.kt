/*
 * Helpers for the app's files: existence checks, a cache memo, an SN map file, comma-separated
 * item rows, old-log cleanup, image bytes and native libraries copied out of assets.
 * readLocationData parses each line of an item file into YoYoItemInfo, and writeData writes the
 * same ten columns back in the same positions. writeData builds the new file as a temp file and
 * renames it into place afterwards. It runs on the ThreadManager executor, locked on this object,
 * so two writes never interleave. writeMemo and deleteMemo share one path under the app cache dir,
 * and cleanLogFile also runs on the executor.
 */
package cn.calmebex.yoyolib.utils

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.util.Log
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallaria.ui.common.enums.PriceUnitTypeEnum
import com.vallaria.yoyobase.App
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.toSafeInt
import com.vallaria.yoyodata.utils.ScBaseConfig
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.jvm.JvmStatic

/**
 * Desc:文件工具类
 */
object YoyoFileUtils {

    /**
     * 判断文件是否存在
     */
    @JvmStatic
    fun checkFileExist(name: String?): Boolean {
        // Returns FileUtils' answer directly with no catch, unlike checkImageExist.
        return FileUtils.isFileExists(name)
    }

    /**
     * 判断文件是否存在(图片)
     */
    @JvmStatic
    fun checkImageExist(name: String): Boolean {
        var isFileIsExists = false
        try {
            // The name is appended to pathShortCuts with no separator added, so it must be given
            // relative to that prefix exactly. Any exception is logged and false is returned.
            val fileName = PathConstant.pathShortCuts + name
            isFileIsExists = FileUtils.isFileExists(fileName)
        } catch (e: Exception) {
            logE("Error on write File:" + e.message)
        }
        return isFileIsExists
    }

    /**
     * 初始化系统目录
     * */
    fun init() {
        try {
            // Creates config.txt under PathConstant.path if it is absent; a failure is only
            // logged, so callers cannot tell whether the file exists.
            FileUtils.createOrExistsFile(PathConstant.path + "config.txt")
        } catch (e: Exception) {
            logE("Error on write File:" + e.message)
        }
    }

    /**
     * 写缓存文件
     */
    fun writeMemo(content: String) {
        // Replaces the whole memo file, because no append flag is passed.
        FileIOUtils.writeFileFromString(getMemoPath(), content)
    }

    private fun getMemoPath(): String {
        // Resolved from the app cache dir on every call; writeMemo and deleteMemo both use it.
        return "${App.getCacheDir().absolutePath}/memo"
    }

    /**
     * 删除缓存文件
     */
    fun deleteMemo() {
        try {
            // Deletes only when the file is present; errors are printed, not thrown.
            if (FileUtils.isFileExists(getMemoPath())) {
                FileUtils.delete(getMemoPath())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The getter runs again on each access and returns a new map. The file name joins the code and
     * the product type, for example snLogPath/A1_3_sn for code A1 and type 3.
     */
    @JvmStatic
    val snMapFile: MutableMap<String, String>
        get() {
            val snPath = "${PathConstant.snLogPath}/${ScaleDataManager.getInstance().getCode()}_${ScBaseConfig.getProductType()}_sn"
            logE("snPath ===== $snPath")
            // A missing file gives an empty string, which leads to an empty map below.
            val snBytes = if (FileUtils.isFileExists(snPath)) {
                FileIOUtils.readFile2String(snPath)
            } else {
                String.empty()
            }
            return try {
                if (!snBytes.isNullOrEmpty()) {
                    //是否是jSon字符串，一般情况，新的打印sn格式是json
                    val snStr = if (!isJsonString(snBytes)) {
                        //旧的打印sn格式是json经过base64加密过的
                        val result = snBytes.toByteArray()
                        // Content that is not JSON is taken as Base64 of JSON and decoded with
                        // DEFAULT flags. Bad Base64 throws and is caught below.
                        String(Base64.decode(result, Base64.DEFAULT))
                    } else {
                        snBytes
                    }
                    logE("snMap ===== $snStr")
                    val snMap = Gson().fromJson<MutableMap<String, String>>(
                        snStr,
                        object : TypeToken<MutableMap<String, String>>() {}.type
                    )
                    snMap
                } else mutableMapOf()
            } catch (e: Exception) {
                logE(Log.getStackTraceString(e))
                // Any read, decode or parse failure yields an empty mutable map, so callers never
                // see an exception from this getter.
                mutableMapOf()
            }.apply {
                // Logs the final map, including the empty case.
                logE("snMap ===== ${GsonUtils.getGson().toJson(this)}")
            }
        }


    /* 获得产品图片的本地路径 */
    fun getLocalImageUrl(name: String): String {
        // An empty name gives an empty string rather than the bare directory path.
        return when {
            name.isNotEmpty() -> {
                val dataPath = PathConstant.pathShortCuts
                dataPath + name
            }
            else -> String.empty()
        }
    }


    @JvmStatic
    fun readLocationData(path: String?): List<YoYoItemInfo> {
        // Stays empty when the file is missing or cannot be opened; a row that throws while
        // parsing is skipped alone.
        val dataList: MutableList<YoYoItemInfo> = ArrayList()
        if (FileUtils.isFileExists(path)) {
            var isr: InputStreamReader? = null
            var fis: FileInputStream? = null
            var br: BufferedReader? = null
            try {
                fis = FileInputStream(path)
                isr = InputStreamReader(fis, StandardCharsets.UTF_8)
                br = BufferedReader(isr)
                var s = ""
                // s takes getOrEmpty of the line, but the test compares the raw readLine result,
                // so the loop stops at end of file.
                while (br.readLine().also { s = it.getOrEmpty() } != null) {
                    // 名称,plu,编号,单价,单位类型,类型,图片,是否限制,是否上下架,拼音
                    try {
                        // Splits on every comma with no quoting, so fields cannot contain commas.
                        // getOrNull lets short rows pass, so "Apple,5,A01,1200" fills name, plu,
                        // code and price, and the rest get toSafeInt or empty defaults.
                        val strs = s.split(",".toRegex()).toTypedArray()
                        val info = YoYoItemInfo()
                        info.itemName = strs.getOrNull(0).getOrEmpty()
                        info.plu = strs.getOrNull(1).getOrEmpty()
                        info.itemCode = strs.getOrNull(2).getOrEmpty()
                        info.unitPrice = strs.getOrNull(3).toSafeInt()
                        info.unitType = PriceUnitTypeEnum.getPriceUnitType(strs.getOrNull(4).toSafeInt())
                        info.itemType = strs.getOrNull(5).toSafeInt()
                        info.tupian = strs.getOrNull(6).getOrEmpty()
                        info.isLock = strs.getOrNull(7).toSafeInt()
                        info.isOn = strs.getOrNull(8).toSafeInt()
                        // Pinyin is set only when a tenth column exists; otherwise it keeps
                        // YoYoItemInfo's own value.
                        if (strs.size >= 10) {
                            info.pinyin = strs.getOrNull(9).getOrEmpty()
                        }
                        dataList.add(info)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // All three stream wrappers are closed in one try, so an error on one skips
                    // the closes after it.
                    br?.close()
                    fis?.close()
                    isr?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return dataList
    }


    @JvmStatic
    fun writeData(dataPath: String, itemInfoMap: Map<String, YoYoItemInfo>) {
        // Returns before anything is written. The lock on this object keeps two queued writes from
        // sharing the temp file at once.
        ThreadManager.getExecutorService().execute { synchronized(this) {
            val itemInfoList: MutableList<YoYoItemInfo> = ArrayList()
            // Keys are dropped; row order follows the map's iteration order.
            for ((_, value) in itemInfoMap) {
                itemInfoList.add(value)
            }

            // The temp file is created in pathSku, so the directory must exist first.
            FileUtils.createOrExistsDir(PathConstant.pathSku)
            val tempFile = "$dataPath.bak"
            // The old backup is removed first so that its name is free when the rename below moves
            // the current data file to it.
            if (FileUtils.isFileExists(tempFile)) {
                logI("tmpDataFile存在,即将删除老的临时文件")
                FileUtils.delete(tempFile)
            }

            //临时文件
            val fl = File(PathConstant.pathSku, "data.txt.tmp")
            // Clears a leftover temp file from an earlier run, since the chunk writes below
            // append.
            FileUtils.delete(fl)
            //拼装数据
            val buffer = StringBuilder()
            // Number of rows buffered since the last flush.
            var count = 0
            for (i in itemInfoList.indices) {
                buffer
                    //0
                    .append(itemInfoList[i].itemName).append(",")
                    //1序号plu
                    .append(itemInfoList[i].plu).append(",")
                    //2
                    .append(itemInfoList[i].itemCode).append(",")
                    //3单价
                    .append(itemInfoList[i].unitPrice).append(",")
                    //4单位类型
                    .append(itemInfoList[i].unitType).append(",")
                    //5
                    .append(itemInfoList[i].itemType).append(",")
                    //6图片
                    .append(itemInfoList[i].tupian).append(",")
                    //7是否限制
                    .append(itemInfoList[i].isLock).append(",")
                    //8是否上下架
                    .append(itemInfoList[i].isOn).append(",")
                    //9拼音
                    .append(itemInfoList[i].pinyin)
                //换行
                buffer.append("\r\n")

                //每50条记录先写入一次文件
                count++
                if (count == 50) {
                    // Flushes every 50 rows to keep the buffer small. For 120 items this writes at
                    // rows 50 and 100, then the write below takes the last 20.
                    FileIOUtils.writeFileFromString(fl.path, buffer.toString(), true)
                    buffer.setLength(0)
                    count = 0
                }
                //不足50条记录，且到了循环的尾部，也写入文件
                if (count > 0 && i == itemInfoList.size - 1) {
                    // Writes the final partial chunk. With 100 items the flushes at 50 and 100
                    // leave count at 0, so nothing is written twice. An empty map never enters the
                    // loop.
                    FileIOUtils.writeFileFromString(fl.path, buffer.toString(), true)
                }
            }
            //备份旧文件的名称定义为:data.txt.bak
            if (FileUtils.isFileExists(dataPath)) {
                // FileUtils.rename keeps the parent directory, so the current file becomes
                // data.txt.bak beside dataPath.
                FileUtils.rename(dataPath, "data.txt.bak")
            }
            // The temp file becomes data.txt in pathSku only after every chunk has been appended.
            FileUtils.rename(fl, fl.name.replace(".tmp", ""))

        } }

    }

    /**
     * 清理7天外的日志文件
     */
    fun cleanLogFile() {
        // Runs off the caller's thread; any exception is logged.
        ThreadManager.getExecutorService().execute {
            try {
                cleanLogFile(PathConstant.pathLog)
            } catch (e: Exception) {
                logE(Log.getStackTraceString(e))
            }
        }
    }

    /**
     * Deletes regular files directly in path that were last modified more than seven days ago.
     * Subdirectories and their contents are left alone.
     */
    private fun cleanLogFile(path: String?) {
        try {
            val exit = FileUtils.isFileExists(path)
            if (!exit) {
                return
            }
            val files = FileUtils.listFilesInDir(path)
            if (files.isNullOrEmpty()) return
            // The threshold 7*24*60*60*1000 is 604,800,000 ms, which fits in an Int, so the
            // product does not overflow.
            files.forEach { f ->
                if (f.isFile && System.currentTimeMillis() - f.lastModified() > 7 * 24 * 60 * 60 * 1000) {
                    FileUtils.delete(f)
                }
            }
        } catch (e: Exception) {
            logE(Log.getStackTraceString(e))
        }
    }

    /**
     * 保存字节数组到File文件中
     */
    fun saveBitmapByte2File(bytes: ByteArray?, count: Int, md5: String): String {
        var fout: FileOutputStream? = null
        try {
            // Writes to Pictures/tmp in public storage as <md5>_<count>.jpg, for example
            // ab12_3.jpg. A file with the same name is overwritten.
            val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path + "/tmp/"
            val file = File(path, "${md5}_$count.jpg")
            FileUtils.createOrExistsDir(path)
            fout = FileOutputStream(file)
            // bytes must not be null: the !! throws NullPointerException, which the IOException
            // catch does not handle, though finally still runs.
            fout.write(bytes!!)
            return file.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                fout?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The empty string means the write failed with an IOException.
        return ""
    }

    fun soExists(soName: String): Boolean {
        // Checks the app-private lib dir, the same place copyAssetsFiles2Dir writes to.
        val targetDir = App.getDir("lib", Context.MODE_PRIVATE).absolutePath + "/" + soName
        val path = File(targetDir)
        return path.exists()
    }

    /**
     * 获取Asserts文件夹下的文件并复制到系统运行目录下的lib目录中
     *
     * @param context  上下文对象
     * @param filename lib下的文件名字 如：libyoyo_device_api.so
     */
    fun copyAssetsFiles2Dir(context: Context, filename: String) {
        logI("开始拷贝:$filename")
        var input: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            input = context.assets.open(filename)
            //获取assets文件下的某个文件 得到size
            val filesize = input.available()
            var buffer = ByteArray(1024)
            if (filesize > 0) {
                buffer = ByteArray(filesize)
            }
            val p = context.getDir("lib", Context.MODE_PRIVATE).absolutePath
            val fileso = File("$p/$filename")
            // FileOutputStream truncates an existing file, so old content is replaced.
            if (!fileso.exists()) {
                fileso.createNewFile()
            }
            logI("Yoyo is Path:" + fileso.absolutePath)
            fos = FileOutputStream(fileso)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                fos.write(buffer, 0, read)
                // 上面三行类似于 =========>   input.  read(buffer); =======>fos.  write(buffer)
            }
            // Failures are printed only; the caller is not told whether the copy succeeded.
            fos.flush()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                // Each stream is closed in its own try, so a failure closing fos still lets input
                // close.
                fos?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                input?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
