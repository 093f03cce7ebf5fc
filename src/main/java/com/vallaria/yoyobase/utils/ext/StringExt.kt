package com.vallaria.yoyobase.utils.ext

import android.support.v4.app.Fragment
import com.blankj.utilcode.util.ToastUtils

fun String.Companion.empty(): String = ""

fun String?.getOrEmpty(): String = this ?: ""

@JvmName("getOrEmptyOf")
fun getOrEmpty(s: String?): String = s ?: ""

val String?.orEmpty: String
    @JvmName("orEmptyOf") get() = this ?: ""

/** Shows the text as a short toast, from any thread. */
fun String.shortToast() {
    ToastUtils.showShort(this as CharSequence)
}

fun Fragment.shortToast(msg: String) = msg.shortToast()
