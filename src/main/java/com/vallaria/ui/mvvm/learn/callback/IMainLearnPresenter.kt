package com.vallaria.ui.mvvm.learn.callback

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import com.norroro.engine.combean.RecogOutputBean
import com.vallaria.ui.bean.AIRawBean

/**
 * Actions of the study screen (MainLearnPresenter).
 */
interface IMainLearnPresenter {

    fun doCapture(timestamp: String)

    fun doCaptureCorrection(timestamp: String)

    /**
     * Learns every captured recognition of [map] (recognition id -> result) for [itemInfo].
     */
    fun doSaveLearnData(itemInfo: YoYoItemInfo?, map: Map<String, AIRawBean>)

    fun doSaveCorrectionData(outputBean: RecogOutputBean, itemList: List<YoYoItemInfo>)

    fun doDelLearnData(iteminfo: YoYoItemInfo)
}
