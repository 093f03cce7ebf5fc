/*
 * Runs the learn screen's capture, learning, correction and deletion work on ThreadManager's
 * executor and reports the outcomes back through IMainLearnView. doCapture runs matchingV2, which
 * gets an AI match and hands its recognition ID, result and image path to the view, or reports a
 * failure. doSaveLearnData updates the shop state for the item, then matches and flags each map
 * entry under the item's plu and name before signalling that it has finished. Correction and
 * deletion pass their work to YoYoAidlUtil and turn its status into a tip. Because the work runs
 * on executor threads, the view's callbacks are made from those threads.
 */
package com.vallaria.ui.mvvm.learn

import cn.calmebex.yoyolib.core.aidl.YoYoAidlUtil
import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import cn.calmebex.yoyolib.match.AiMatchManager
import com.norroro.engine.combean.RecogOutputBean
import com.vallaria.ui.bean.AIRawBean
import com.vallaria.ui.mvvm.learn.callback.IMainLearnPresenter
import com.vallaria.ui.mvvm.learn.callback.IMainLearnView
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyobase.utils.ThreadManager
import com.vallaria.yoyobase.utils.ext.empty
import java.util.Date

class MainLearnPresenter(val mView: IMainLearnView) : IMainLearnPresenter {

    override fun doCapture(timestamp: String) {
        // The match runs on an executor thread so the caller is not blocked; its outcome reaches
        // the view only through matchingV2's callbacks.
        ThreadManager.getExecutorService().execute {
            matchingV2()
        }

    }

    //todo 矫正 暂不开发
    override fun doCaptureCorrection(timestamp: String) {
    }


    override fun doSaveLearnData(itemInfo: YoYoItemInfo?, map: Map<String, AIRawBean>) {
        ThreadManager.getExecutorService().execute {

            SLogUtils.e("Learn 开始学习 sku  ${itemInfo?.plu} === ${itemInfo?.itemName}")
            //重置状态为开始学习

            AiMatchManager.updateShopState(itemInfo)
            // Entries are processed in the map's own iteration order, one at a time on this
            // executor thread.
            var iterator = map.iterator()
            // Progress is reset to 0 before any entry is processed.
            mView.showLearnProgress(0)
            var index = 0
            while (iterator.hasNext()) {

                val item = iterator.next()

                val startMatching = Date().time
                // The entry's key and its raw output are matched first, and that result is then
                // flagged under the item's plu and name, with empty strings used when itemInfo is
                // null.
                val outputResult = AiMatchManager.outputLearnMatchResult(item.key, item.value.data.output)
                AiMatchManager.learnMatchFlagV2(item.key, itemInfo?.plu
                        ?: String.empty(), itemInfo?.itemName ?: String.empty(), outputResult)

                // The index counts processed entries and is used only in the log line.
                index += 1
                SLogUtils.e("Learn outputResult == ${outputResult.itemList?.size}" + "  time  == ${Date().time - startMatching}   sku === ${itemInfo?.plu}   index ===  ${index}")

                try {
                    // Waits 100 ms between entries, so a map of 10 entries adds about 1 s; an
                    // interrupted sleep is printed and the loop goes on.
                    Thread.sleep(100L)
                } catch (e: Exception) {

                    e.printStackTrace()
                }
            }

            SLogUtils.e("Learn 学习结束 sku === ${itemInfo?.plu}  ===  ${itemInfo?.itemName}" + "  isLock == ${itemInfo?.isLock} isOn == ${itemInfo?.isOn}")


            // Called once after the loop ends, and also when the map is empty.
            mView.finishDealLearnData()

        }
    }

    override fun doSaveCorrectionData(outputBean: RecogOutputBean, itemList: List<YoYoItemInfo>) {
        ThreadManager.getExecutorService().execute {
            // A status of 0 means success; any other value shows the failure tip.
            val status = YoYoAidlUtil.getInstance().correctionLearnDataMapRule(outputBean, itemList)
            if (status == 0) {
                mView.showTips("矫正成功")
            } else {
                mView.showTips("矫正失败")
            }
        }

    }

    override fun doDelLearnData(iteminfo: YoYoItemInfo) {
        ThreadManager.getExecutorService().execute {
            // As with correction, only a status of 0 is treated as success.
            val skuStatus = YoYoAidlUtil.getInstance().delLearnDataMapRule(iteminfo)
            if (skuStatus == 0) {
                mView.showTips("删除学习数据成功")
            } else {
                mView.showTips("删除学习数据失败")
            }
        }
    }

    private fun matchingV2() {
        try {
            val results = AiMatchManager.matching("100", true)
            SLogUtils.e("items --> ${results.data.items?.size}")

            // The string template turns a null recogID into the text "null" rather than failing.
            val mRecogID = "${results.data.output.recogID}"
            val bmpPath = results.data.filePath

            mView.showResultFromAI(mRecogID, results, bmpPath)
        } catch (e: Exception) {
            e.printStackTrace()

            mView.showAIFail(0)
        }
    }


}
