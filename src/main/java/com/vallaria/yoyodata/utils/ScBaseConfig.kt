package com.vallaria.yoyodata.utils

import com.vallaria.yoyobase.utils.getAppVersionName
import com.vallaria.yoyodata.sp.SharedRecordUtil

/** The SDK's run-time state in this process (not stored). */
object ScBaseConfig {
    /** Device serial number issued by the cloud. */
    var sn: String = ""

    /** The activation code (cd_key) the device was activated with. */
    var token: String = ""

    var shopCode: String = ""

    var isActivateStatusAi: Boolean = false

    private var productType: Int = ProductLine.SDK.line

    /** A [ProductLine.line]. */
    fun getProductType(): Int = productType

    fun setProductType(type: Int) {
        productType = type
    }

    private var chinese2Pinyin: Boolean = false

    /** Whether goods names are also indexed by their pinyin. */
    fun isChinese2Pinyin(): Boolean = chinese2Pinyin

    fun setChinese2Pinyin(chinese2Pinyin: Boolean) {
        this.chinese2Pinyin = chinese2Pinyin
    }

    /** Load the engine libraries from the private lib folder instead of the APK. */
    var isLoadSoDynamically: Boolean = false

    var isOnlyLoad3288: Boolean = false

    var sdkDistinguishThreadNum: Int = 2

    val defaultAiMatchNumber: Int = 5

    val defaultDistinguishSpeed: Int = 0

    val defaultAiCheckMinWeight: Int = 20

    var soIsInit: Boolean = false

    /** Set once the map-rule engine has started. */
    @Volatile
    var mapRuleSoStatus: Boolean = false

    /** Set once the recognition engine has started. */
    @Volatile
    var liteEngineSoStatus: Boolean = false

    /** Name keywords that lock a goods item, from the cloud. */
    var lockList: List<String> = emptyList()

    var isLoadSuccessLock: Boolean = false

    /** Whether goods icon images are fetched. */
    var showImage: Boolean = true

    var isMainScale: Boolean = true

    var mainShopCode: String = ""

    /** Stored, unlike the rest: the flag UploadLogManager reads (SharedRecordUtil.isDBavaiable). */
    fun setDatabaseError(error: Boolean) {
        SharedRecordUtil.getInstance().isDBavaiable = !error
    }

    fun getAppVersion(): String = getAppVersionName()
}
