/*
 * Writes cloud activation data to the sn file for a caller-supplied scale code and always replaces
 * any earlier copy. It also sets ScBaseConfig.sn as a side effect.
 */
@file:JvmName("CloudActivateInfoDtoKt")

package com.vallaria.ui.bean.dto

import android.util.Base64
import cn.calmebex.yoyolib.utils.PathConstant
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.utils.ScBaseConfig

/**
 * Writes the activation info, Base64-encoded JSON, to the sn file of the given scale code.
 */
fun CloudActivateInfoDto.toSaveActivateInfo(code: String) {
    ScBaseConfig.sn = sn.getOrEmpty()

    val snMap = HashMap<String, String>()
    snMap["sn"] = sn.getOrEmpty()
    snMap["mark"] = mark.getOrEmpty()
    snMap["mac_secret_group"] = GsonUtils.getGson().toJson(mac_secret_group?:emptyArray<String>())
    snMap["cd_key"] = cd_key.getOrEmpty()
    snMap["aiKey"] = ai_key.getOrEmpty()
    // The path uses the code passed in rather than the one from ScaleDataManager that
    // toSaveDeviceInfo uses.
    val snPath = PathConstant.snLogPath + "/" + code + "_" + ScBaseConfig.getProductType() + "_sn"
    // Deleting first and then creating the directory and file means the result holds only this
    // map, with no expiry entry.
    FileUtils.delete(snPath)
    FileUtils.createOrExistsDir(PathConstant.snLogPath)
    FileUtils.createOrExistsFile(snPath)
    // Base64.DEFAULT inserts line breaks, so readers of this file must decode text that contains
    // newlines.
    val encoded = Base64.encodeToString(GsonUtils.getGson().toJson(snMap).toByteArray(), Base64.DEFAULT)
    FileIOUtils.writeFileFromBytesByStream(snPath, encoded.toByteArray())
}
