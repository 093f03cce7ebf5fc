/*
 * Keeps a separate settings file, yoyo_sdk_record_v2, with one shared instance and string-only
 * access; a null save removes the key, so it then reads as the default.
 */
package com.vallaria.yoyodata.sp

/** The CameraService process's own stored settings (camera choice). */
class SharedRecordUtilV2 private constructor() {
    companion object {
        private val instance = SharedRecordUtilV2()

        fun getInstance(): SharedRecordUtilV2 = instance
    }

    private val store = SpStore("yoyo_sdk_record_v2")

    fun getDbInfo(key: String, default: String): String = store.sp.getString(key, default) ?: default

    fun saveDbInfo(key: String, value: String?) = store.edit { putString(key, value) }
}
