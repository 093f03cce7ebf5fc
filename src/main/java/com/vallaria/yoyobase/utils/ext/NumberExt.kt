package com.vallaria.yoyobase.utils.ext

import android.content.res.Resources
import android.util.TypedValue

/** The "no value" number: -1. */
fun Int.Companion.invalid(): Int = -1

val Int.Companion.invalid: Int
    get() = -1

fun Int?.getOrDefault(default: Int = 0): Int = this ?: default

fun Long?.getOrDefault(default: Long = 0L): Long = this ?: default

/** The number in the text, or 0 when there is none. */
fun String?.toSafeInt(): Int = this?.trim()?.toIntOrNull() ?: 0

fun String?.toSafeLong(default: Long): Long = this?.trim()?.toLongOrNull() ?: default

/** Whether the value lies in [min]..[max], both ends included. */
fun Int.between(min: Int, max: Int): Boolean = this in min..max

/** [dp] density-independent pixels in pixels. */
fun getDp(dp: Int): Int = Math.round(dp.dp)

val Int.dp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), Resources.getSystem().displayMetrics)
