/*
 * Builds the file-system locations the library reads and writes. Each getter recomputes its value
 * on access from the mutable root path or from external storage, so reassigning path redirects
 * every later lookup. Most getters append names directly onto path with no separator, so path must
 * end with one.
 */
package cn.calmebex.yoyolib.utils

import android.os.Environment
import cn.calmebex.yoyolib.libs.YoYoUtils
import com.vallaria.yoyodata.utils.ProductLine
import com.vallaria.yoyodata.utils.ScBaseConfig
import java.io.File

object PathConstant {
    /**
     * Read once from the SDK config when the object is first used. It is declared as a var so
     * callers can point it elsewhere.
     */
    var path: String = YoYoUtils.getYoyoSdkConfig().rootPath

    /**
     * 数据库的文件路径
     */
    val dbPath: String
        get() = path + "db" + File.separator

    /**
     * 快捷方式文件路径
     */
    val pathShortCuts: String
        get() = path + "shortcuts"

    /**
     * sku识别资源的缓存路径
     *
     * @return 缓存路径
     */
    val pathSku: String
        get() = path + "skupath"

    /**
     * With path "/root/", this gives "/root/skupath/yoyo_sku.map_dict", and pathSkuMapTmp adds
     * ".tmp" to that.
     */
    val pathSkuMap: String
        get() = pathSku + File.separator + "yoyo_sku.map_dict"
    val pathSkuMapTmp: String
        get() = "$pathSkuMap.tmp"
    val pathSkuAdd: String
        get() = pathSku + File.separator + "add"
    /**
     * The zip sits under the add folder, not under pathSkuExport.
     */
    val pathStudySkuMapZip: String
        get() = pathSkuAdd + File.separator + "export.zip"
    val pathSkuExport: String
        get() = pathSku + File.separator + "export"
    val pathLog: String
        get() = path + "log"
    val pathCrash: String
        get() = path + "log/crash"

    /**
     * 获取sn码路径
     */
    fun getSnPath(): String {
        // Ignores path and is always rooted at the external storage directory.
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        return externalStorageDirectory.path + File.separator + "sn"
    }

    /**
     * 获取sn日志路径，按产品线区分子目录
     */
    val snLogPath: String
        get() = Environment.getExternalStorageDirectory()
            .path + File.separator + ".yoyo/" + when (ScBaseConfig.getProductType()) {
                // Any product type other than POS or SDK, including an unknown one, falls back to
                // the "bqc" subfolder.
                ProductLine.POS.line -> "pos"
                ProductLine.SDK.line -> "sdk"
                else -> "bqc"
            }


    /**
     * 获取本地临时缓存路径
     *
     * @return 缓存路径
     */
    val localTmpDir: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/tmp/"

    /**
     * data.txt 文件缓存路径
     *
     * @return data 路径
     */
    val dataPath: String
        get() = pathSku + File.separator + "data.txt"

    /**
     * Shares the data.txt file name with dataPath but sits in a temp folder directly under path.
     */
    val scaleDataTemp: String
        get() = path + "temp" + File.separator + "data.txt"
}
