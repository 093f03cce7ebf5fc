package com.vallaria.yoyodata

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.vallaria.yoyobase.App

object YoyoDataUtils {
    /** Hands the application to utilcode and to [App], the context the stores and files use. */
    @JvmStatic
    fun init(context: Context) {
        (context.applicationContext as? Application)?.let { Utils.init(it) }
        App.init(context)
    }
}
