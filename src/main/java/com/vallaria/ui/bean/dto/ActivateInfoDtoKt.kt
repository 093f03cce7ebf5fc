/*
 * Persists activation data for the current scale as Base64-encoded JSON of a string map.
 * toSaveDeviceInfo first sets ScBaseConfig.sn, then compares against the map already stored in
 * YoyoFileUtils.snMapFile. It skips writing when mark and expiry both match, and resets the app
 * start time when a positive stored expiry differs from a positive new one. In every other case it
 * rewrites the file.
 */
@file:JvmName("ActivateInfoDtoKt")

package com.vallaria.ui.bean.dto

import android.util.Base64
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.ScaleDataManager
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import cn.calmebex.yoyolib.utils.updateStartAppTime
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.yoyobase.utils.MyFileUtils
import com.vallaria.yoyobase.utils.ext.getOrDefault
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.toSafeLong
import com.vallaria.yoyodata.utils.ScBaseConfig

fun ActivateInfoDto.toSaveDeviceInfo() {
    val snMap = YoyoFileUtils.snMapFile
    ScBaseConfig.sn = sn.getOrEmpty()

    // The file name joins the scale code from ScaleDataManager, the product type and the suffix
    // "_sn", for example "<snLogPath>/<code>_<type>_sn".
    val snPath = PathConstant.snLogPath + "/" + ScaleDataManager.getInstance().code + "_" + ScBaseConfig.getProductType() + "_sn"
    val snNewMap = HashMap<String, String>()
    snNewMap["sn"] = sn.getOrEmpty()
    snNewMap["mark"] = mark.getOrEmpty()
    snNewMap["aiKey"] = ai_key.getOrEmpty()
    // A null expiry is stored as the text "null", because toString on a null Long gives that
    // string.
    snNewMap["expired_time"] = expired_time.toString()
    snNewMap["mac_secret_group"] = GsonUtils.getGson().toJson(mac_secret_group?:emptyArray<String>())
    snNewMap["cd_key"] = cd_key.getOrEmpty()

    if (snMap.isNotEmpty()) {
        // Same mark and same expiry time: the stored file is already up to date
        if (snMap["mark"].isNullOrEmpty().not()
            && snMap["mark"].getOrEmpty() == mark.getOrEmpty()) {
            if (snMap["expired_time"].isNullOrEmpty().not()
                && snMap["expired_time"].toSafeLong(0L) == expired_time.getOrDefault()
            ) {
                return
            }
        }
        // For example, a stored expiry of 1000 and a new one of 2000 update the start time, while
        // a stored or new value of 0 leaves it unchanged.
        if (expired_time.getOrDefault() > 0 && snMap["expired_time"].toSafeLong(0L) > 0
            && snMap["expired_time"].toSafeLong(0L) != expired_time.getOrDefault()
        ) {
            updateStartAppTime(System.currentTimeMillis())
        }

        FileUtils.createOrExistsFile(snPath)
        MyFileUtils.writeFile(snPath, Base64.encodeToString(GsonUtils.getGson().toJson(snNewMap).toByteArray(), Base64.DEFAULT))
    } else {
        // With no stored map there is nothing to compare, so the file is written directly and the
        // start time is not touched.
        FileUtils.createOrExistsFile(snPath)
        MyFileUtils.writeFile(snPath,
            Base64.encodeToString(
                GsonUtils.getGson().toJson(snNewMap).toByteArray(),
                Base64.DEFAULT
            )
        )
    }
}
