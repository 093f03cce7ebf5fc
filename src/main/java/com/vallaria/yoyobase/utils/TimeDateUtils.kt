package com.vallaria.yoyobase.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeDateUtils {
    /** [timeMs] (epoch ms) in the local time zone, e.g. "yyyyMMdd" gives "20240131". */
    fun getDateFormat(pattern: String, timeMs: Long): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(timeMs))
}
