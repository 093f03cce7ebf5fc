package com.vallaria.yoyodata.sp

import android.content.Context
import android.content.SharedPreferences
import com.vallaria.yoyobase.App

/**
 * A preferences file shared by the SDK's processes: it is opened anew for every access, which
 * rereads it when another process has written it, and every write is committed at once.
 */
internal class SpStore(private val name: String) {
    @Suppress("DEPRECATION")
    val sp: SharedPreferences
        get() = App.getSharedPreferences(name, Context.MODE_MULTI_PROCESS)

    fun edit(block: SharedPreferences.Editor.() -> Unit) {
        sp.edit().apply(block).commit()
    }
}
