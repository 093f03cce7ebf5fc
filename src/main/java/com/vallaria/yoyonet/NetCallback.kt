package com.vallaria.yoyonet

/**
 * What the network module needs from the SDK that starts it (MainView hands one in to [YoyoNetUtils.init]).
 */
interface NetCallback {
    /** The device serial, sent as serial_number when activating. */
    val serialId: String

    /** Folder the icon images are downloaded into ([com.vallaria.yoyonet.download.DownloadLimitManager]). */
    fun getPathShortCuts(): String

    fun scaleFinish()

    /** [json] is a JSON array of PLU numbers, e.g. [3,5]. */
    fun deleteScaleData(json: String)

    /** [json] is a ScaleDataInfo in JSON. */
    fun setScaleData(json: String)
}
