package com.vallaria.ui.bean

/**
 * One learning image: its file and md5.
 */
data class LearnBean(var fileName: String, var md5: String)
