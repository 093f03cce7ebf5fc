package com.vallaria.yoyonet.utils

import java.security.MessageDigest

object NetUtils {

    /** MD5 of the UTF-8 bytes as 32 upper-case hex digits. */
    @JvmStatic
    fun toMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { String.format("%02X", it) }
}
