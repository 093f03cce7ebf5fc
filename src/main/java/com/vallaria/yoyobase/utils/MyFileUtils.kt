package com.vallaria.yoyobase.utils

import com.vallaria.yoyobase.log.logE
import java.io.File
import java.io.IOException

object MyFileUtils {
    /** Replaces the file's content with [content] (UTF-8), creating missing folders; false when it cannot be written. */
    @JvmStatic
    fun writeFile(path: String, content: String): Boolean = try {
        File(path).apply { parentFile?.mkdirs() }.writeText(content)
        true
    } catch (e: IOException) {
        logE("writeFile $path: ${e.message}")
        false
    }
}
