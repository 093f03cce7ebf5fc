/*
 * Builds the JSON body for a local device activation. It gathers the stored machine code, the
 * network interfaces, the vendor key, system details and the shop fields of an ActivateRequest
 * into an ordered map. It then logs the map and serializes it with Gson.
 */
package cn.calmebex.yoyolib.libs.bean.request

import android.os.Build
import cn.calmebex.yoyolib.utils.DeviceUtil
import cn.calmebex.yoyolib.utils.ScaleDataManager
import com.blankj.utilcode.util.GsonUtils
import com.vallaria.ui.bean.request.MacAddressRequest
import com.vallaria.yoyobase.App
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.NetWorkUtil
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig
import com.vallaria.yoyonet.YoyoNetUtils

/**
 * 设备激活请求: the activation code and the shop to register.
 */
class ActivateRequest {
    var activateInfo: ActivateInfo? = null
}

/**
 * 设备激活请求到json字符串
 */
fun toActivatesRequestInfo(request: ActivateRequest): String {
    // Read from the shared record store, with an empty default when the key is absent.
    val machineCode: String = SharedRecordUtil.getInstance().getDbInfo("machineCode", String.empty())
    // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are written
    // below.
    val map: MutableMap<String, Any> = LinkedHashMap()
    map["serial_number"] = YoyoNetUtils.netCallback.serialId
    map["machine_codes"] = arrayOf(machineCode)
    map["mark"] = String.empty()
    val netStatus = NetWorkUtil.getAllNetInterface()
    // When interfaces are found, each one is tagged "P"; otherwise only the device id is sent,
    // tagged "O".
    map["mac_group"] = if (netStatus.isNotEmpty()) {
        netStatus.map {
            MacAddressRequest(it, "P")
        }.toTypedArray()
    } else {
        arrayOf(MacAddressRequest(DeviceUtil.getDeviceId(App), "O"))
    }
    map["cd_key"] = request.activateInfo?.cdKey.getOrEmpty()
    map["sn"] = String.empty()
    val key = ScaleDataManager.getInstance().key
    map["vendor_key"] = key
    map["device_active_type"] = 2 //1:远程激活 2：本地激活
    map["shop_name"] = request.activateInfo?.shopInfo?.name.getOrEmpty()
    map["shop_contact"] = request.activateInfo?.shopInfo?.contact.getOrEmpty()
    map["shop_contact_phone"] = request.activateInfo?.shopInfo?.phone.getOrEmpty()
    // The shop name is sent twice, under shop_name and under name.
    map["name"] = request.activateInfo?.shopInfo?.name.getOrEmpty()
    map["system_type"] = DeviceUtil.getSystem()
    map["ip"] = NetWorkUtil.getIPAddress()
    // The same machine code also goes out as the only entry of machine_codes.
    map["mc"] = machineCode
    map["branch"] = ScBaseConfig.getProductType()
    map["system_arch"] = "arm32"
    map["system_version"] = Build.VERSION.RELEASE
    map["system_os"] = "android"
    SLogUtils.i(map.toString())
    return GsonUtils.getGson().toJson(map)
}
