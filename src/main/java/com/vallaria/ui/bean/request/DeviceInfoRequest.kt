/*
 * Assembles the device activation request as a JSON string. The serial and mark come from the
 * stored sn map only when both are non-empty; otherwise an old serial is sent with a blank serial
 * and mark. Network interfaces, the stored machine code, system details, IP, product branch and
 * vendor key are added to the same map, which Gson serialises last.
 */
package com.vallaria.ui.bean.request

import android.os.Build
import android.text.TextUtils
import cn.calmebex.yoyolib.utils.DeviceUtil
import cn.calmebex.yoyolib.utils.PathConstant
import cn.calmebex.yoyolib.utils.ScaleDataManager
import cn.calmebex.yoyolib.utils.YoyoFileUtils
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.yoyobase.App
import com.vallaria.yoyobase.utils.NetWorkUtil
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ProductLine
import com.vallaria.yoyodata.utils.ScBaseConfig
import java.io.File

fun getActivityRequest():String{
    val activeParams = mutableMapOf<String,Any>()
    val map = YoyoFileUtils.snMapFile
    if (map.isNotEmpty()){
         val mark =map["mark"].toString()
        val sn = map["sn"].toString()
        if (sn.isNotEmpty() && mark.isNotEmpty()) {
            activeParams["sn"] = sn
            activeParams["mark"] = mark
        } else {
            activeParams["old_sn"] = getOldSn()
            activeParams["sn"] = String.empty()
            activeParams["mark"] = String.empty()
        }
    }else{
        activeParams["old_sn"] = getOldSn()
        activeParams["sn"] = String.empty()
        activeParams["mark"] = String.empty()
    }
    // Read from stored records with an empty default, then sent twice: as a one-element
    // machine_codes array and as mc.
    val machineCode:String = SharedRecordUtil.getInstance().getDbInfo("machineCode", String.empty())

    // Without any network interface the device id is sent instead
    val listMac = NetWorkUtil.getAllNetInterface().let {
        // Builds one entry per interface value, each tagged "P", in list order.
        val result = Array(if (it.isNotEmpty()) it.size else 0) { i ->
            MacAddressRequest(
                if (i in 0..it.lastIndex) it[i] else String.empty(),
                "P"
            )
        }
        // For example, two interfaces give two "P" entries, while none give exactly one "O" entry
        // holding the device id.
        if (result.isNotEmpty()) result else arrayOf(MacAddressRequest(DeviceUtil.getDeviceId(App), "O"))
    }

    activeParams["mac_group"] = listMac
    activeParams["machine_codes"] =  arrayOf(machineCode)
    activeParams["serial_number"] =  DeviceUtil.getSerialId()
    activeParams["device_active_type"] = 2

    activeParams["name"] = String.empty()
    activeParams["system_type"] = DeviceUtil.getSystem()
    activeParams["ip"] = NetWorkUtil.getIPAddress()
    activeParams["branch"] = ScBaseConfig.getProductType()
    activeParams["system_arch"] = "arm32"
    activeParams["system_version"] = Build.VERSION.RELEASE
    activeParams["system_os"] = "android"
    activeParams["vendor_key"] = ScaleDataManager.getInstance().key
    activeParams["mc"] = machineCode
    // Array values and MacAddressRequest objects become nested JSON arrays of objects in the
    // output.
    return GsonUtils.getGson().toJson(activeParams)
}


/**
 * On the BQC product line the scale serial is returned directly; elsewhere the sn file's text is
 * used, falling back to ScBaseConfig.sn when the directory or file is absent or the text is empty.
 */
fun getOldSn(): String {
    return if (ScBaseConfig.getProductType() == ProductLine.BQC.line) {
        DeviceUtil.getScaleSerialId()
    } else {
        val oldSnFile = File(PathConstant.getSnPath())
        if (oldSnFile.exists()) {
            val oldSnPath = PathConstant.getSnPath() + "/sn"
            val oldFile = File(oldSnPath)
            if (oldFile.exists()) {
                val sn = FileIOUtils.readFile2String(oldSnPath)
                if (!TextUtils.isEmpty(sn)) {
                    sn
                } else {
                    ScBaseConfig.sn.getOrEmpty()
                }
            } else {
                ScBaseConfig.sn.getOrEmpty()
            }

        } else {
            ScBaseConfig.sn.getOrEmpty()
        }
    }
}
