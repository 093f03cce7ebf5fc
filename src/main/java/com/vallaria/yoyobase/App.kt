package com.vallaria.yoyobase

import android.content.Context
import android.content.ContextWrapper
import com.blankj.utilcode.util.Utils

/**
 * The application context as an object, usable in every process of the SDK. A process that never
 * calls [init] (the CameraService process) takes its Application from utilcode's [Utils.getApp].
 */
object App : ContextWrapper(null) {
    init {
        runCatching { Utils.getApp() }.getOrNull()?.let { attachBaseContext(it) }
    }

    /** Points App at the application of [context], unless it has one already. */
    fun init(context: Context) {
        if (baseContext == null) attachBaseContext(context.applicationContext ?: context)
    }
}
