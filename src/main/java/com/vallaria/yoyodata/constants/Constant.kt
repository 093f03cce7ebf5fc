package com.vallaria.yoyodata.constants

object Constant {
    /** Camera image size over preview size; crop points are stored in image pixels. */
    @JvmField
    var scaleImage: Float = 1f

    @JvmField
    var showResult: Boolean = false

    /** Qiniu upload token V2 (crash logs, study data). */
    @JvmField
    var confIcon: String = ""

    /** Qiniu upload token V1 (match images). */
    @JvmField
    var configToken: String = ""

    /** Extra test logs of recognition and marking. */
    @JvmField
    var isShowLog: Boolean = false

    fun isShowLog(): Boolean = isShowLog

    fun getConfigToken(): String = configToken
}
