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

    /** Qiniu upload hosts handed out with the V1 and V2 tokens; empty: Qiniu's own zone. */
    @JvmField
    var uploadDomain: String = ""

    @JvmField
    var uploadDomainV2: String = ""

    /** Extra test logs of recognition and marking. */
    @JvmField
    var isShowLog: Boolean = false

    fun isShowLog(): Boolean = isShowLog

    fun getConfigToken(): String = configToken
}
