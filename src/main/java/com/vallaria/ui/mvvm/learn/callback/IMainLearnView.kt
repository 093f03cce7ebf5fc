package com.vallaria.ui.mvvm.learn.callback

import com.vallaria.ui.bean.AIRawBean

/**
 * What MainLearnPresenter reports back; every call arrives on its executor thread.
 */
interface IMainLearnView {

    fun showLearnProgress(progress: Int)

    fun finishDealLearnData()

    fun showTips(msg: String)

    fun showResultFromAI(recogId: String, result: AIRawBean, bmpPath: String?)

    fun showAIFail(code: Int)
}
