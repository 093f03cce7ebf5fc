/*
 * Keeps SDK settings under fixed keys through SharedRecordUtil, decides activation offline from
 * the SN map file, and moves map-rule study data between bytes, zip files, the PathConstant
 * folders and the engine reached over AIDL through YoYoAidlUtil. On import, a zip is unpacked into
 * pathSkuAdd, each file of its export folder is copied to yoyo_sku.map_dict, and setMapDataManager
 * asks the engine to merge or replace; an engine status of 0 then clears the staging folder.
 * Export runs the other way: the engine fills pathSkuExport, which is zipped, read into bytes and
 * deleted. The cloud helpers forward to CommonHttpService, and the camera helpers store the crop
 * points as one string.
 */
package cn.calmebex.yoyolib.utils

import android.os.RemoteException
import android.util.Log

import cn.finalteam.okhttpfinal.FileDownloadCallback
import cn.finalteam.okhttpfinal.HttpRequest
import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.libs.bean.request.ActivateRequest
import cn.calmebex.yoyolib.libs.bean.request.CameraAreaRequest
import cn.calmebex.yoyolib.libs.callback.HttpCallbackListener
import cn.calmebex.yoyolib.libs.enums.SetStudyModeType
import cn.calmebex.yoyolib.match.AiMatchManager

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ZipUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallaria.net.http.CommonHttpService
import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.dto.VersionDto
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.log.logE
import com.vallaria.yoyobase.log.logI
import com.vallaria.yoyobase.utils.NetWorkUtil
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyobase.utils.ext.toSafeLong
import com.vallaria.yoyodata.bean.response.Reply
import com.vallaria.yoyodata.constants.Constant
import com.vallaria.yoyodata.constants.ReplyCode
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ActivateStatus
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.utils.NetUtils

import java.io.File

/**
 *   desc : 通用工具类函数
 */


/**
 * 校验字符串是否为json
 */
fun isJsonString(string: String): Boolean {
    // Only the first and last non-blank characters are checked, and nothing is parsed. So "{oops}"
    // gives true, "{\"a\":1" gives false, and an empty or all-blank string gives false, since it
    // trims to nothing.
    var result = false
    if (string.isNotEmpty()) {
        val str = string.trim()
        when {
            str.startsWith("{") && str.endsWith("}") -> {
                result = true
            }
            str.startsWith("[") && str.endsWith("]") -> {
                result = true
            }
            else -> {

            }
        }
    }
    return result
}


/**
 * 设置激活Key
 */
fun setCdKey(cdKey: String) {
    // The key cloud_cdKey is shared with getCdKey; the two must keep the same spelling.
    SharedRecordUtil.getInstance().saveDbInfo("cloud_cdKey", cdKey)
}

/**
 * 获取激活key
 */
fun getCdKey(): String {
    return SharedRecordUtil.getInstance().getDbInfo("cloud_cdKey")
}


/**
 * 设置ai授权秘钥
 */
fun setAiKey(aiKey: String) {
    SharedRecordUtil.getInstance().saveDbInfo("aiKey", aiKey)
}

/**
 * 获取ai授权秘钥
 */
fun getAiKey(): String {
    return SharedRecordUtil.getInstance().getDbInfo("aiKey")
}


/**
 * 设置当前登录的ws地址
 */
fun setWsUrl(wsUrl: String) {
    return SharedRecordUtil.getInstance().saveDbInfo("ws_url", wsUrl)
}


/**
 * 获取当前登录的ws地址
 */
fun getWsUrl(): String {
    return SharedRecordUtil.getInstance().getDbInfo("ws_url")
}

/**
 * 获取门店名称
 */
fun getShopName(): String {
    return SharedRecordUtil.getInstance().getDbInfo("shopName")
}

/**
 * 设置门店名称
 */
fun setShopName(name: String?) {
    return SharedRecordUtil.getInstance().saveDbInfo("shopName", name)
}

/**
 * 设置联系人名称
 */
fun setShopPeople(name: String?) {
    return SharedRecordUtil.getInstance().saveDbInfo("shopPeople", name)
}

/**
 * 获取联系人名称
 */
fun getShopPeople(): String {
    return SharedRecordUtil.getInstance().getDbInfo("shopPeople")
}

/**
 * 获取联系人电话号码
 */
fun getShopPhone(): String {
    return SharedRecordUtil.getInstance().getDbInfo("shopPhone")
}

/**
 * 设置联系人电话号码
 */
fun setShopPhone(name: String?) {
    return SharedRecordUtil.getInstance().saveDbInfo("shopPhone", name)
}


/**
 * 设置ai校验最小的重量
 */
fun setAiCheckMinWeight(minWeight: Int) {
    // Stored under aiMinWeight; getAiCheckMinWeight falls back to
    // ScBaseConfig.defaultAiCheckMinWeight while the key has never been saved.
    return SharedRecordUtil.getInstance().saveDbInfo("aiMinWeight", minWeight)
}

/**
 * 获取ai校验最小的重量
 */
fun getAiCheckMinWeight(): Int {
    return SharedRecordUtil.getInstance().getDbInt("aiMinWeight", ScBaseConfig.defaultAiCheckMinWeight)
}


/**
 * 设置识别的速度模式
 */
fun setDistinguishSpeed(speed: Int) {
    // The speed mode is stored under the key matchMode, not a name containing speed, and read back
    // by getDistinguishSpeed with ScBaseConfig.defaultDistinguishSpeed as the fallback.
    return SharedRecordUtil.getInstance().saveDbInfo("matchMode", speed)
}

/**
 * 获取识别的速度模式
 */
fun getDistinguishSpeed(): Int {
    return SharedRecordUtil.getInstance().getDbInt("matchMode", ScBaseConfig.defaultDistinguishSpeed)
}


/**
 * 设置Ai识别到返回的数量
 */
fun setAiMatchNumber(number: Int) {
    // Stored under outputNum; getAiMatchNumber falls back to ScBaseConfig.defaultAiMatchNumber.
    return SharedRecordUtil.getInstance().saveDbInfo("outputNum", number)
}

/**
 * 获取Ai识别到返回的数量
 */
fun getAiMatchNumber(): Int {
    return SharedRecordUtil.getInstance().getDbInt("outputNum", ScBaseConfig.defaultAiMatchNumber)
}


/**
 * 设置首次进入app的时间
 */
fun setStartAppTime(time: Long) {
    // Writes only while the stored time is 0 or less (0 being the default when nothing is saved),
    // so the first call wins. After set(100), set(200) leaves 100, while updateStartAppTime(200)
    // overwrites it to 200.
    if (getStartAppTime() <= 0) {
        return SharedRecordUtil.getInstance().saveDbInfo("startAppTime", time)
    }
}

/**
 * 更新进入app的时间
 */
fun updateStartAppTime(time: Long) {
    return SharedRecordUtil.getInstance().saveDbInfo("startAppTime", time)
}

/**
 * 获取首次进入app的时间
 */
fun getStartAppTime(): Long {
    return SharedRecordUtil.getInstance().getDbLong("startAppTime", 0L)
}

/**
 *  存在snMap情况返回
 */
fun Throwable.toOfflineDeviceInfo(action:((msg:String,type:Int)->Unit)? = null){
    // Decides activation from the local SN map alone, for use on the failure path, with the
    // receiver's message used as the failure text. Before each callback it sets
    // ScBaseConfig.isActivateStatusAi to match. The action gets type 2 with an empty message when
    // a hash matches, and type 1 with the message otherwise.
    val snMap = YoyoFileUtils.snMapFile
    "toOfflineDeviceInfo = snMap === $snMap".logE()
    // An empty SN map reports not activated right away.
    if (snMap.isNotEmpty()){
        val ips = NetWorkUtil.getAllNetInterface()
        "toOfflineDeviceInfo = ips === ${GsonUtils.getGson().toJson(ips)}".logE()
        if (ips.isNotEmpty()){
            ips.forEach {
                // expired_time is read again for each network entry. A positive value leads to not
                // activated for that entry without any hash check.
                val expiredTime: String = snMap["expired_time"].toString()
                if (expiredTime.toSafeLong(0L) > 0){
                    "当前处于离线状态，测试激活码不可用".logE()
                    ScBaseConfig.isActivateStatusAi = false
                    action?.invoke(message.getOrEmpty(),1)
                }else{
                    // The hash is the MD5 of "yoyo:" plus the network entry. It is compared with
                    // mac_secret_group, a string in the map holding a JSON array of strings.
                    var mD5Coder = NetUtils.toMD5("yoyo:$it")
                    val macSecretGroup: String = snMap["mac_secret_group"].toString()
                    // Gson parses the stored string as List<String>; a value that is not a JSON
                    // array throws here and ends the function.
                    val macSecretGroupArray: List<String> = Gson().fromJson(macSecretGroup, object : TypeToken<List<String>>() {

                    }.type)
                    "toOfflineDeviceInfo = mD5Coder === $mD5Coder".logE()
                    if (macSecretGroupArray.contains(mD5Coder)){
                        ScBaseConfig.isActivateStatusAi = true
                        action?.invoke(String.empty(),2)
                        // forEach is inline, so this return leaves toOfflineDeviceInfo itself: a
                        // match stops the check and skips the remaining entries.
                        return
                    }

                    // This branch runs only when expiredTime is not positive, so the hash computed
                    // is of "yoyo:" plus the serial id, with a null serial id becoming the empty
                    // string.
                    mD5Coder = if (expiredTime.toSafeLong(0L) > 0){
                        NetUtils.toMD5("yoyo:$expiredTime:${DeviceUtil.getSerialId() ?:""}")
                    }else{
                        NetUtils.toMD5("yoyo:${DeviceUtil.getSerialId() ?:""}")
                    }
                    "toOfflineDeviceInfo = mD5Coder === $mD5Coder".logE()
                    if (macSecretGroupArray.contains(mD5Coder)){
                        ScBaseConfig.isActivateStatusAi = true
                        action?.invoke(String.empty(),2)
                        return
                    }
                }
                // An entry with no match reports not activated, and the loop moves on. With
                // several entries, the action can therefore run with type 1 more than once before
                // a later entry matches and reports type 2.
                ScBaseConfig.isActivateStatusAi = false
                action?.invoke(message.getOrEmpty(),1)
            }
        }else{
            // No network interfaces also means not activated.
            ScBaseConfig.isActivateStatusAi = false
            action?.invoke(message.getOrEmpty(),1)
        }
    }else{
        ScBaseConfig.isActivateStatusAi = false
        action?.invoke(message.getOrEmpty(),1)
    }
}

/**
 * 数据管理类 导入
 * @param data 学习数据压缩包
 * @param mode 学习数据模式
 * @return Reply<String>
 */
fun setMapStudyDataManager(data: ByteArray?, mode: SetStudyModeType): Reply<String> {
    // Null or empty data is rejected with ErrParams before any file is touched.
    return if (data != null && data.isNotEmpty()) {
        try {
            // Only MERGER and REPLACE import; EXPORT and SAVE return Unknown without touching any
            // file.
            when (mode) {
                SetStudyModeType.MERGER, SetStudyModeType.REPLACE -> {
                    try {
                        // The bytes are staged as pathSkuAdd/export.zip and unpacked into
                        // pathSkuAdd. The zip is expected to hold a folder named export whose
                        // files become yoyo_sku.map_dict.
                        val mergerPath = PathConstant.pathSkuAdd + File.separator + "export.zip"
                        // The results of creating and writing the file are only logged; whether
                        // the unzip yields files is what decides the outcome.
                        val exit = FileUtils.createOrExistsFile(mergerPath)
                        if (exit) {
                            "$mergerPath----------创建成功".logI()
                        } else {
                            "$mergerPath----------创建失败".logI()
                        }

                        "----------学习数据开始写入----------".logI()
                        val writeState = FileIOUtils.writeFileFromBytesByStream(mergerPath, data)
                        if (writeState) {
                            "----------学习数据写入成功----------写入文件大小：${FileUtils.getLength(mergerPath)}".logI()
                        } else {
                            "----------学习数据写入失败----------".logI()
                        }

                        "----------学习数据开始解压缩----------".logI()
                        val zipStatus = ZipUtils.unzipFile(File(mergerPath), File(PathConstant.pathSkuAdd))
                        // unzipFile returns the unpacked files, and an empty list ends the import
                        // with Unknown.
                        if (zipStatus.size > 0) {
                            val deleteZip = FileUtils.delete(mergerPath)
                            if (deleteZip) {
                                "压缩文件删除成功 === $mergerPath".logI()
                            } else {
                                "压缩文件删除失败 === $mergerPath".logE()
                            }
                            "$mergerPath----------学习数据解压缩成功----------并开始拷贝".logI()
                            val zipFile: File = File(PathConstant.pathSkuAdd + File.separator + "export")
                            if (FileUtils.isFileExists(zipFile)) {
                                if (zipFile.isDirectory) {
                                    val files = zipFile.listFiles()
                                    if (files != null && files.isNotEmpty()) {
                                        "listFiles : ${files.size}".logI()
                                        files.forEach {
                                            if (it.isFile) {
                                                // Every file in the export folder is copied to the
                                                // same name, yoyo_sku.map_dict, which is the file
                                                // name left in pathSkuAdd for the engine step. Each
                                                // source is deleted only after a successful copy.
                                                val status = FileUtils.copy(it.absolutePath, PathConstant.pathSkuAdd + File.separator + "yoyo_sku.map_dict")
                                                if (status) {
                                                    "${it.absolutePath} =============== 复制成功".logI()
                                                    val delete = FileUtils.delete(it)
                                                    if (delete) {
                                                        "${it.absolutePath} =============== 删除成功".logI()
                                                    } else {
                                                        "${it.absolutePath} =============== 删除失败".logE()
                                                    }
                                                } else {
                                                    "${it.absolutePath} 复制失败".logE()
                                                }
                                            } else {
                                                "zipFile ==== ${it.absolutePath} 不是文件".logE()
                                            }
                                        }
                                    }
                                    // The export folder is removed whether or not the copies
                                    // worked.
                                    FileUtils.delete(zipFile)
                                } else {
                                    "$zipFile 不是文件夹".logE()
                                }
                            }
                            //更新处理中的sku数据
                            val i = setMapDataManager(mode).getOrDefault()
                            // A status of 0 means the engine took the data. pathSkuAdd is then
                            // deleted so staged files cannot feed a later import, while any other
                            // status keeps the folder and returns ErrParams.
                            if (i == 0) {
                                "--------配置学习数据成功--------".logI()
                                FileUtils.delete(PathConstant.pathSkuAdd)
                                "${PathConstant.pathSkuAdd}--------已被删除".logI()
                                Reply(ReplyCode.Success,"Success")
                            } else {
                                "--------配置学习数据失败--------".logI()
                                Reply(ReplyCode.ErrParams,"配置学习数据失败")
                            }
                        } else {
                            Reply(ReplyCode.Unknown,"配置学习数据失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        "${Log.getStackTraceString(e)}".logE()
                        Reply(ReplyCode.Unknown,"配置学习数据失败")
                    }
                }
                else -> {
                    Reply(ReplyCode.Unknown,"配置学习数据失败")
                }
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
            "${Log.getStackTraceString(e)}".logE()
            Reply(ReplyCode.Unknown,"配置学习数据失败")
        }
    } else {
        Reply(ReplyCode.ErrParams, "study is not null or data size is not 0")
    }
}

/**
 * 数据管理 导出
 *
 * @param mode 学习数据模式
 * @return Reply<ByteArray>
 */
fun getMapStudyDataManager(mode: SetStudyModeType): Reply<ByteArray> {
    try {
        // Only EXPORT does any work; every other mode falls through to the Unknown reply with an
        // empty byte array.
        if (mode == SetStudyModeType.EXPORT) {//导出数据
            "----------学习数据开始获取----------".logI()
            // The engine writes its library into pathSkuExport, which is then zipped to
            // pathSku/export.zip, read back into bytes, and deleted.
            val i = setMapDataManager(mode)
            if (i == 0) {
                "----------获取文件列表----------".logI()
                val zipPath = PathConstant.pathSku + File.separator + "export.zip"
                "----------创建压缩文件地址：$zipPath----------".logI()
                FileUtils.createOrExistsFile(zipPath)

                "----------开始压缩----------".logI()
                val zipState = ZipUtils.zipFile(PathConstant.pathSkuExport, zipPath)
                // A failed zip is only logged; the outcome rests on whether reading the file gives
                // any bytes.
                if (zipState) {
                    "----------压缩成功----------文件大小:${FileUtils.getLength(zipPath)}".logI()
                } else {
                    "----------压缩失败----------".logE()
                }

                "----------开始读取压缩数据----------".logI()
                val study = FileIOUtils.readFile2BytesByStream(zipPath)
                // If the read gives no bytes, export.zip is left in place and the call falls
                // through to Unknown.
                if (study != null && study.isNotEmpty()) {
                    "----------压缩数据：${GsonUtils.getGson().toJson(study)}----------".logI()

                    val exit = FileUtils.delete(zipPath)
                    if (exit) {
                        "----------删除压缩文件成功：$zipPath----------".logI()
                    } else {
                        "----------删除压缩文件失败----------".logE()
                    }
                    return Reply(ReplyCode.Success, "Success", study)
                }
            }
        }
    } catch (e: RemoteException) {
        e.printStackTrace()
        "${Log.getStackTraceString(e)}".logE()
    }
    return Reply(ReplyCode.Unknown, "操作失败", ByteArray(0))
}

/**
 * 同步主秤数据
 */
fun downloadScaleLocalMap(ip: String, port: Int, mode: SetStudyModeType) {
    // Downloads another scale's study zip from ip:port into pathStudySkuMapZip. The download
    // callbacks run asynchronously and report only through toasts, so the caller gets no result
    // back.
    val url = "http://$ip:$port/api/shop/asyncMainScaleMap"
    var isDir = FileUtils.createOrExistsDir(PathConstant.pathSkuAdd)
    "pathSkuAdd create is $isDir".logI()

    val createOrExistsFile = FileUtils.createOrExistsFile(PathConstant.pathStudySkuMapZip)
    "pathStudySkuMapZip create is $createOrExistsFile".logI()
    val file = File(PathConstant.pathStudySkuMapZip)
    try {
        if (DownloadUtils.isCanDown(url)) {
            SLogUtils.i("当前下载 url === $url  file === ${file.absolutePath}")
            HttpRequest.download(url, file, object : FileDownloadCallback() {
                override fun onFailure() {
                    super.onFailure()
                    "下载失败,设备可能不在线".shortToast()
                }

                override fun onDone() {
                    super.onDone()
                    // A zero-length download is treated the same as an unreachable scale.
                    if (FileUtils.getLength(file) > 0) {
                        // The toast shows whether asyncMainScaleMap got status 0 from the engine.
                        if (asyncMainScaleMap(file, mode)) "学习结果同步成功".shortToast() else "学习结果同步失败".shortToast()
                    } else {
                        "下载失败,file is length : ${file.length()}".logE()
                        "下载失败,设备可能不在线".shortToast()
                    }
                }
            })
        } else {
            "下载失败,设备可能不在线".shortToast()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        "${Log.getStackTraceString(e)}".logE()
        "下载失败,设备可能不在线".shortToast()
    }
}

/**
 * 解压主秤学习数据并配置，返回是否配置成功
 */
fun asyncMainScaleMap(file: File, mode: SetStudyModeType): Boolean {
    // Follows the same unpack-and-copy steps as the import branch of setMapStudyDataManager, but
    // starts from a file and returns a Boolean. It returns false when the unzip gives no files,
    // when the export folder is missing, or when the engine status is not 0.
    val zipStatus = ZipUtils.unzipFile(file, File(PathConstant.pathSkuAdd))
    if (zipStatus.size > 0) {
        val zipFile: File = File(PathConstant.pathSkuAdd + File.separator + "export")
        if (FileUtils.isFileExists(zipFile)) {
            if (zipFile.isDirectory) {
                val files = zipFile.listFiles()
                if (files != null && files.isNotEmpty()) {
                    "listFiles : ${files.size}".logI()
                    files.forEach {
                        if (it.isFile) {
                            val status = FileUtils.copy(it.absolutePath, PathConstant.pathSkuAdd + File.separator + "yoyo_sku.map_dict")
                            if (status) {
                                "${it.absolutePath} =============== 复制成功".logI()
                                val delete = FileUtils.delete(it)
                                if (delete) {
                                    "${it.absolutePath} =============== 删除成功".logI()
                                } else {
                                    "${it.absolutePath} =============== 删除失败".logE()
                                }
                            } else {
                                "${it.absolutePath} 复制失败".logE()
                            }
                        } else {
                            "zipFile ==== ${it.absolutePath} 不是文件".logE()
                        }
                    }
                }
                FileUtils.delete(zipFile)
            } else {
                "$zipFile 不是文件夹".logE()
            }
            "${file.absolutePath}----------学习数据解压缩成功----------".logI()
            // The downloaded zip is deleted once unpacked, whatever the engine later answers.
            FileUtils.delete(file)

            val i = setMapDataManager(mode)
            if (i == 0) {
                "--------配置学习数据成功--------".logI()
                FileUtils.delete(PathConstant.pathSkuAdd)
                "${PathConstant.pathSkuAdd}--------已被删除".logI()
            }
            // pathSkuAdd is cleared only on success, matching the import branch.
            return i == 0
        } else {
            "$zipFile 不存在".logE()
        }
    }
    return false
}


/**
 * 获取通用版本号
 */
fun getCommSoVersion(): String {
    return YoYoAidlUtil.getInstance().nativeGetVersion()
}


/**
 * 获取规则版本号
 */
fun getMapRuleSoVersion(): String {
    return YoYoAidlUtil.getInstance().versionMapRule()
}

/**
 * 修改学习数据
 * @param mode SetStudyModeType.MERGER     //融合数据
 *        SetStudyModeType.REPLACE    //替换数据
 *        SetStudyModeType.EXPORT     //导出数据
 */
fun setMapDataManager(mode: SetStudyModeType): Int {
    // Passes the mode to the engine over AIDL and returns its status unchanged; each caller here
    // treats 0 as success and any other value as failure.
    val status = YoYoAidlUtil.getInstance().setMapDataManager(mode)
    if (status == 0) {
        "saveStudySkuMap ==== 学习数据，保存成功".logI()
    } else {
        "saveStudySkuMap ==== 学习数据，保存失败".logI()
    }
    return status
}

/**
 * 激活
 */
fun initActivation(request: ActivateRequest,listener: HttpCallbackListener<String>){
    val code = ScaleDataManager.getInstance().code
    val key = ScaleDataManager.getInstance().key
    // With no vendor code or key, the listener gets an ErrParams failure at once and no request is
    // sent.
    if (code.isNullOrEmpty() || key.isNullOrEmpty()){
        listener.onEventActivityFailure(Reply(ReplyCode.ErrParams,"请填写厂商code和厂商key", ErrorInfo("请填写厂商code和厂商key", Int.invalid())))
        "请填写厂商code和厂商key".logE()
    }else{
        CommonHttpService.getInstance().initActivate(request,listener)
    }
}

/**
 * 编辑门店信息
 */
fun editShopInfo(name:String?,contact:String?,contactPhone:String?,listener: HttpCallbackListener<String>){
    CommonHttpService.getInstance().editShopInfo(name,contact,contactPhone,listener)
}

/**
 * 获取ai授权文件最新的版本号
 */
fun getCloudSoLastVersions(actionSuccess:(akList:List<VersionDto>)->Unit,actionError: (error: ErrorInfo) -> Unit){
    CommonHttpService.getInstance().getCloudSoLastVersions(actionSuccess, actionError)
}


/**
 * 获取设备信息
 */
fun getDeviceInfo(listener: HttpCallbackListener<ActivateInfoDto>){
    val code = ScaleDataManager.getInstance().code
    val key = ScaleDataManager.getInstance().key
    // Unlike initActivation, a missing code or key here is only logged, and the listener is never
    // called.
    if (code.isNullOrEmpty() || key.isNullOrEmpty()){
        SLogUtils.e("请填写厂商code和厂商key")
    }else{
        CommonHttpService.getInstance().deviceInfo({
            // CodeActive gives success carrying the device data, CodeBeOverdue gives
            // ErrActivateStatusExpire, and any other status gives ErrNotActivate. The status is
            // carried as the ErrorInfo code through getOrDefault.
            if (it.active_status == ActivateStatus.CodeActive.status){
                listener.onEventActivitySuccess(Reply(ReplyCode.Success,"Success",it))
            }else if (it.active_status == ActivateStatus.CodeBeOverdue.status){
                listener.onEventActivityFailure(Reply(ReplyCode.ErrActivateStatusExpire,"ErrActivateStatusExpire",ErrorInfo("ErrActivateStatusExpire",it.active_status.getOrDefault())))
            }else{
                listener.onEventActivityFailure(Reply(ReplyCode.ErrNotActivate,"ErrNotActivate",ErrorInfo("ErrNotActivate",it.active_status.getOrDefault())))
            }
        },{
            "code : ${it.code} message : ${it.message}".logE()
            // A failed request is also reported as ErrNotActivate, with the request's own
            // ErrorInfo.
            listener.onEventActivityFailure(Reply(ReplyCode.ErrNotActivate,"ErrNotActivate",it))
        })
    }
}


/**
 * 设置裁剪区域点，专属相机用
 */
fun setCameraArea(request: CameraAreaRequest){
    // scaleImage must be a Float for these Int divisions to fit the Float parameters. savePoint
    // multiplies each value back, so the stored string holds the request's coordinates; for
    // example, 1920 with a scale of 2 becomes 960.0 and is stored as 1920.0.
    val scale = Constant.scaleImage
    savePoint(request.leftTopX/scale,request.leftTopY/scale,request.rightTopX/scale,request.rightTopY/scale
            ,request.rightBottomX/scale,request.rightBottomY/scale,request.leftBottomX/scale,request.leftBottomY/scale)
    // The no-argument savePoint runs only after cropPoint has been written.
    savePoint()
}


/**
 * 保存当前店铺/货架的四个点(传包含相机放大的)
 */
fun savePoint() {
    AiMatchManager.savePoint()
}

/**
 * 设置四个点的坐标，专属相机用
 */
fun savePoint(dot1_x: Float, dot1_y: Float,
              dot2_x: Float, dot2_y: Float,
              dot3_x: Float, dot3_y: Float,
              dot4_x: Float, dot4_y: Float) {
    val scale = Constant.scaleImage
    // The string lists x,y pairs in the order left-top, right-top, right-bottom, left-bottom,
    // separated by commas; Float values print with a decimal point, such as 1920.0.
    val point = "${dot1_x*scale},${dot1_y*scale},${dot2_x*scale},${dot2_y*scale},${dot3_x*scale},${dot3_y*scale},${dot4_x*scale},${dot4_y*scale}"
    SharedRecordUtil.getInstance().cropPoint = point
}


/**
 * 更新本地同步so
 */
fun updateLocalDataSyncSo(updateMap:Map<String, YoYoItemInfo>): Int {
    //将数据保存一份
    YoyoFileUtils.writeData(PathConstant.dataPath,DictionaryUtil.getInstance().getAllItemInfo())

    // Before this runs, the full current item list has been written to dataPath. Only the map's
    // values are sent to the engine, in the map's iteration order, and the keys are ignored.
    val updateList = arrayListOf<YoYoItemInfo>().apply {
        updateMap.forEach {
            add(it.value)
        }
    }
    // Returns the engine's status from updateSkuStatusMapRule unchanged.
    return YoYoAidlUtil.getInstance().updateSkuStatusMapRule(updateList,0)
}

/**
 * 设置店铺code
 */
fun setShopCode(shopCode: String) {
        // The shop code is kept both in ScBaseConfig for the running process and in local storage
        // through saveLocalShopCode.
        ScBaseConfig.shopCode = shopCode
        SharedRecordUtil.getInstance().saveLocalShopCode(shopCode)
}
