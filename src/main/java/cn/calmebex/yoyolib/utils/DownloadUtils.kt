package cn.calmebex.yoyolib.utils

import android.content.Context
import android.webkit.URLUtil
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.NetworkUtils
import com.vallaria.yoyobase.App
import com.vallaria.yoyobase.event.postEvent
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyodata.event.EventMessage
import com.vallaria.yoyodata.event.SoEvent
import com.vallaria.yoyodata.sp.CommonPref
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.yanzhenjie.andserver.util.DigestUtils
import java.io.File
import com.vallaria.yoyonet.utils.DownloadUtils as NetDownloadUtils

/**
 * Engine libraries and map data: the private copy of the .so set (dynamic loading), the first
 * start of both engines, the dictionary pushed to the map-rule engine, the cloud map download.
 */
class DownloadUtils {

    companion object {
        private const val MAP_RULE_SO = "libmaprule.so"
        private const val LITE_ENGINE_SO = "libandroid_mnn.so"

        /** Set in the CameraService process once the map-rule engine is created (JniUtil). */
        @Volatile
        @JvmStatic
        var isInitJNI: Boolean = false

        /** The recognition set LiteEngineCommon loads on this device. */
        private fun liteEngineSoList(): List<String> =
            if (!ScBaseConfig.isOnlyLoad3288 && "3568" == DeviceUtil.getSystem()) {
                listOf("librknnrt.so", "libandroid_rknn.so", "libliteenginecommonRknn.so")
            } else {
                listOf("libMNN.so", LITE_ENGINE_SO, "libliteenginecommon.so")
            }

        private fun mapRuleSoList(): List<String> = listOf(MAP_RULE_SO, "libliteenginemaprule.so")

        /**
         * Copies the .so set found under PathConstant.path into getDir("lib"), where the engines
         * load them from when loading dynamically, and stores the MD5s that a rebind after a
         * dropped service checks (YoYoAidlUtil).
         */
        @JvmStatic
        fun copySo2Private() {
            val libDir = App.getDir("lib", Context.MODE_PRIVATE)
            (liteEngineSoList() + mapRuleSoList()).forEach { name ->
                val source = File(PathConstant.path + name)
                if (source.exists()) {
                    val target = File(libDir, name)
                    target.delete()
                    logI("拷贝 $name 到私有目录：${FileUtils.copy(source, target)}")
                } else {
                    logE("$name 不存在：${source.absolutePath}")
                }
            }
            saveMd5(File(libDir, MAP_RULE_SO), "mapRuleSoFileMd5")
            saveMd5(File(libDir, LITE_ENGINE_SO), "liteEngineSoFileMd5")
        }

        private fun saveMd5(file: File, key: String) {
            if (file.exists()) {
                file.inputStream().use { CommonPref.getInstance().putValue(key, DigestUtils.md5DigestAsHex(it)) }
            }
        }

        /**
         * Starts both engines: the .so status (from the APK, or the private copies when loading
         * dynamically), the dictionary from data.txt when it is empty, the map-rule engine with
         * its items, then recognition with the stored AI key. Posts SoEvent with the result (success
         * needs recognition started) and, on success, EM_SO_SUCCESS.
         */
        @JvmStatic
        fun initSo() {
            val dynamic = ScBaseConfig.isLoadSoDynamically
            ScBaseConfig.liteEngineSoStatus = !dynamic || liteEngineSoList().all { YoyoFileUtils.soExists(it) }
            ScBaseConfig.mapRuleSoStatus = !dynamic || mapRuleSoList().all { YoyoFileUtils.soExists(it) }
            val soReady = ScBaseConfig.liteEngineSoStatus && ScBaseConfig.mapRuleSoStatus
            logI("initSo liteEngineSoStatus:${ScBaseConfig.liteEngineSoStatus} mapRuleSoStatus:${ScBaseConfig.mapRuleSoStatus}")
            if (soReady) {
                YoYoAidlUtil.getInstance().initMapRule(dictionaryItems())
                YoYoAidlUtil.getInstance().initRecognition()
            }
            val success = soReady && YoYoAidlUtil.getInstance().isInitSuccess
            postEvent(SoEvent(success))
            if (success) {
                postEvent(EventMessage().apply { type = EventMessage.EventMessageType.EM_SO_SUCCESS.ordinal })
            }
        }

        /** The dictionary's items, read back from data.txt first when it is empty. */
        private fun dictionaryItems(): List<YoYoItemInfo> {
            val dictionary = DictionaryUtil.getInstance()
            if (dictionary.getAllItemInfo().isEmpty()) {
                val items = YoyoFileUtils.readLocationData(PathConstant.dataPath)
                logI("读取本地商品数据：${items.size}")
                items.forEach { dictionary.updateItem(ScBaseConfig.isChinese2Pinyin(), it) }
                dictionary.initKeyPool()
            }
            return ArrayList(dictionary.getAllItemInfo().values)
        }

        /** Pushes the dictionary's items to the map-rule engine after a transfer. */
        @JvmStatic
        fun downloadMap(list: List<YoYoItemInfo>) {
            YoYoAidlUtil.getInstance().initMapRule(list)
        }

        /** Re-inits the map-rule engine's items with those left after a deletion (type 0). */
        @JvmStatic
        fun initJni(type: Int, list: List<YoYoItemInfo>) {
            logI("initJni type:$type size:${list.size}")
            YoYoAidlUtil.getInstance().initMapRule(list)
        }

        /** A network URL while this device is connected. */
        @JvmStatic
        fun isCanDown(url: String): Boolean = URLUtil.isNetworkUrl(url) && NetworkUtils.isConnected()

        /** Downloads a map zip and merges it into the learned data, as a main scale's map is. */
        fun downloadCloudMap(url: String) {
            if (!isCanDown(url)) {
                logE("下载云端map失败,url:$url")
                return
            }
            NetDownloadUtils.getInstance().downloadZipFile(url) { file ->
                if (file != null && file.length() > 0) {
                    asyncMainScaleMap(file, SetStudyModeType.MERGER)
                } else {
                    logE("下载云端map失败,url:$url")
                }
            }
        }
    }
}
