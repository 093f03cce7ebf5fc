package com.vallaria.yoyonet.bean.info

/**
 * One uploaded log file: its name, last change (ms) and Qiniu key.
 */
data class LogsInfo(val name: String, val lastModified: Long, val key: String)
