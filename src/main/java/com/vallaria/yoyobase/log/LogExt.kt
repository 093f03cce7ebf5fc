/*
 * Logging helpers that write every message under one tag; a null message is logged as the text
 * "null".
 */
package com.vallaria.yoyobase.log

import android.util.Log

private const val TAG = "YoyoSdk"

fun logI(msg: String?) {
    Log.i(TAG, msg.toString())
}

fun logE(msg: String?) {
    Log.e(TAG, msg.toString())
}

fun logD(msg: String?) {
    Log.d(TAG, msg.toString())
}

@JvmName("logIThis")
fun String?.logI() = logI(this)

@JvmName("logEThis")
fun String?.logE() = logE(this)
