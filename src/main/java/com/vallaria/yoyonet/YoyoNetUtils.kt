package com.vallaria.yoyonet

import android.annotation.SuppressLint
import android.content.Context

/**
 * Entry of the network module: keeps the application context and the SDK's [NetCallback].
 */
@SuppressLint("StaticFieldLeak")
object YoyoNetUtils {

    lateinit var context: Context
        private set

    lateinit var netCallback: NetCallback
        private set

    @JvmStatic
    fun init(context: Context, netCallback: NetCallback) {
        this.context = context.applicationContext ?: context
        this.netCallback = netCallback
    }
}
