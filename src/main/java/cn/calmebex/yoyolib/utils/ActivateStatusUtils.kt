/*
 * Keeps the device's activation state in ScBaseConfig, the memo file and the local shop-code
 * record. cleanActivateStatus blanks all of these and the shop name, contact and phone.
 * updateActivateStatus fills the serial number, token and shop code from an ActivateInfoDto and
 * marks the device activated. The last two functions choose which shop code identifies the main
 * scale.
 */
package cn.calmebex.yoyolib.utils

import com.vallaria.ui.bean.dto.ActivateInfoDto
import com.vallaria.ui.bean.info.ShopCodeInfo
import com.vallaria.yoyobase.utils.ext.empty
import com.vallaria.yoyobase.utils.ext.getOrEmpty
import com.vallaria.yoyobase.utils.ext.shortToast
import com.vallaria.yoyodata.sp.SharedRecordUtil
import com.vallaria.yoyodata.utils.ScBaseConfig

/**
 * 清除激活状态
 */
fun cleanActivateStatus() {
    setShopName(String.empty())
    setShopPeople(String.empty())
    setShopPhone(String.empty())
    ScBaseConfig.sn = String.empty()
    ScBaseConfig.token = String.empty()
    ScBaseConfig.shopCode = String.empty()
    ScBaseConfig.isActivateStatusAi = false
    YoyoFileUtils.deleteMemo()
    SharedRecordUtil.getInstance().saveLocalShopCode(String.empty())
}

fun updateActivateStatus(info: ActivateInfoDto) {
    ScBaseConfig.sn = info.sn.getOrEmpty()
    // A missing cd_key only shows a toast, so the memo and token keep their earlier values, while
    // the activation flag below is still set to true.
    if (info.cd_key.isNullOrEmpty()) {
        "激活状态异常".shortToast()
    } else {
        YoyoFileUtils.writeMemo(info.cd_key ?: String.empty())
        ScBaseConfig.token = info.cd_key ?: String.empty()
    }
    // An empty shop_code leaves the earlier saved code and ScBaseConfig.shopCode in place.
    if (!info.shop_code.isNullOrEmpty()) {
        SharedRecordUtil.getInstance().saveLocalShopCode(info.shop_code)
        ScBaseConfig.shopCode = info.shop_code ?: ""
    }
    ScBaseConfig.isActivateStatusAi = true
}

fun getMainScaleShopCode(): String {
    // A main scale reports its own shop code, and any other scale reports mainShopCode.
    return if (ScBaseConfig.isMainScale) ScBaseConfig.shopCode else ScBaseConfig.mainShopCode
}

fun getMainScaleInfo(): ShopCodeInfo {
    val shopCode = getMainScaleShopCode()
    val shop = ShopCodeInfo()
    shop.shop_code = shopCode
    return shop
}
