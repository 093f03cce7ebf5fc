/*
 * One shared instance reads and writes the SDK's settings in the yoyo_sdk_record preferences file
 * through SpStore, so each read sees the file as last committed. The typed saveDbInfo overloads
 * and the getters with defaults take raw keys, and the properties below wrap fixed keys on top of
 * them.
 */
package com.vallaria.yoyodata.sp

/** The SDK's stored settings, seen alike by the main and the CameraService process. */
class SharedRecordUtil private constructor() {
    companion object {
        private val instance = SharedRecordUtil()

        fun getInstance(): SharedRecordUtil = instance
    }

    private val store = SpStore("yoyo_sdk_record")

    fun saveDbInfo(key: String, value: String?) = store.edit { putString(key, value) }

    fun saveDbInfo(key: String, value: Int) = store.edit { putInt(key, value) }

    fun saveDbInfo(key: String, value: Long) = store.edit { putLong(key, value) }

    fun saveDbInfo(key: String, value: Boolean) = store.edit { putBoolean(key, value) }

    /**
     * A missing key reads as the empty string, which is what the String properties below return
     * when nothing is stored.
     */
    fun getDbInfo(key: String): String = getDbInfo(key, "")

    /**
     * The elvis turns getString's nullable result into a non-null String; a key saved with a null
     * value was removed by the editor, so it also reads as the default.
     */
    fun getDbInfo(key: String, default: String): String = store.sp.getString(key, default) ?: default

    /**
     * Reading a key that was stored with a different type throws a ClassCastException from
     * SharedPreferences.
     */
    fun getDbInt(key: String, default: Int): Int = store.sp.getInt(key, default)

    fun getDbLong(key: String, default: Long): Long = store.sp.getLong(key, default)

    fun getDbBoolean(key: String, default: Boolean): Boolean = store.sp.getBoolean(key, default)

    /** The crop area "x1,y1,x2,y2,x3,y3,x4,y4" in camera image pixels. */
    var cropPoint: String
        get() = getDbInfo("cropPoint")
        set(value) = saveDbInfo("cropPoint", value)

    val localShopCode: String
        get() = getDbInfo("localShopCode")

    /**
     * A null shop code removes the key, so localShopCode reads "" afterwards.
     */
    fun saveLocalShopCode(shopCode: String?) = saveDbInfo("localShopCode", shopCode)

    /** Qiniu token V1. */
    var localQiNiuConfig: String
        get() = getDbInfo("localQiNiuConfig")
        set(value) = saveDbInfo("localQiNiuConfig", value)

    /** Qiniu token V2. */
    fun getLocalQiNiuConfigV2(): String = getDbInfo("localQiNiuConfigV2")

    fun setLocalQiNiuConfigV2(token: String) = saveDbInfo("localQiNiuConfigV2", token)

    var liteEngineSoVersion: String
        get() = getDbInfo("liteEngineSoVersion")
        set(value) = saveDbInfo("liteEngineSoVersion", value)

    fun setMapRuleSoVersion(version: String) = saveDbInfo("mapRuleSoVersion", version)

    fun getScaleUrl(): String = getDbInfo("scaleUrl")

    /**
     * Defaults to true: the database counts as available until false is stored.
     */
    var isDBavaiable: Boolean
        get() = getDbBoolean("isDBavaiable", true)
        set(value) = saveDbInfo("isDBavaiable", value)
}
