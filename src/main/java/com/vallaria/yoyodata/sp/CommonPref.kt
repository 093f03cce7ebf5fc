package com.vallaria.yoyodata.sp

/** Stored values shared by the SDK's processes, e.g. the MD5s of the engine libraries. */
class CommonPref private constructor() {
    companion object {
        private val instance = CommonPref()

        fun getInstance(): CommonPref = instance
    }

    private val store = SpStore("yoyo_common_pref")

    fun getValue(key: String): String? = store.sp.getString(key, null)

    fun putValue(key: String, value: String) = store.edit { putString(key, value) }
}
