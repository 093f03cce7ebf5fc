/*
 * Decides from a stream of weight samples when a new weighing record should start. The WeightUtil
 * singleton keeps state between calls: the previous sample, its time and slope, a change counter
 * and whether this round has already recorded. Callers pass each reading with its stable flag, and
 * a result of 1 marks a start. A weight at or below the minimum check weight resets all of this
 * state, including the match branch id and the result display flag.
 */
package cn.calmebex.yoyolib.utils

import cn.calmebex.yoyolib.match.AiMatchManager
import com.vallaria.yoyobase.log.SLogUtils
import com.vallaria.yoyodata.constants.Constant

object WeightUtil {
    private var lastWeight = 0    //上一个触发重量
    private var count = 0         //重量变化次数
    private var prevWeight = 0    //前一次重量
    var hasRec = false            //本轮是否已触发记录
    private var preTime = 0L      //前一次时间
    private var preSlope = 0.0    //前一次斜率
    var recCount = 0

    /**
     * @param weight 重量
     * @param stable 稳定标志
     * @return 1:触发记录，-1：不触发
     */
    fun weightMonitor(weight: Int, stable: Boolean): Int {
        val matchMode = getDistinguishSpeed()
        if (weight <= getAiCheckMinWeight()) {
            hasRec = false
            lastWeight = 0
            prevWeight = 0
            preTime = 0
            preSlope = 0.0
            count = 0
            recCount = 0
            AiMatchManager.branchId = ""
            Constant.showResult = false
            return -1
        }
        var bStart = false
        val curTime = System.currentTimeMillis()
        // Right after a reset preTime is 0, so the first slope is the weight divided by the whole
        // epoch time, a tiny positive value.
        var slope = (weight - prevWeight) / (curTime - preTime).toDouble()  //斜率
        if (!hasRec) {//还未触发记录
            if (matchMode != 2 && count == 0) {//匀速不记触摸重量
                SLogUtils.i("wg: Touch $weight")
                bStart = true
            }
            if ((matchMode == 0 && slope > preSlope) || weight > prevWeight) {//匀重加速才触发
                count++   //累加触发起始重量
            } else if (count > 1 && lastWeight == 0) {//非加速范围，超过两个样点，且lastWeight=0，触发起始重量
                SLogUtils.i("wg: First $weight")
                lastWeight = weight
                bStart = true
            }

            if (stable) {//稳定\触发识别
                // A stable reading starts a record after more than 5 counted samples or when no
                // start weight was set, unless this call already started one.
                if ((count > 5 || lastWeight == 0) && !bStart) {
                    SLogUtils.i("wg: First Stable $weight")
                    lastWeight = weight
                    bStart = true
                }
                // After the first stable reading, later starts in this round come only from the
                // branch below.
                hasRec = true
                count = 0
            }
        } else {  //已关联过动作，只判断稳定状态后下一个记录时的起始
            if (stable) {  //稳定，且之前重量变化次数超过2次
                if (count > 2) {
                    lastWeight = weight
                    bStart = true
                }
                count = 0
            } else {   //已关联过动作，判断历史动作结束（重量变化超过5且超过3%）的启动标志
                val d = Math.abs(weight - prevWeight)
                // A change counts only above 5 units and above 3% of the previous weight by
                // integer percent: 200 to 210 gives d=10 and 5, so it counts.
                if (prevWeight > 0 && d > 5 && d * 100 / prevWeight > 3) {
                    count++
                }
            }
        }

        //记录状态参数，等待新一轮处理参数
        prevWeight = weight
        preTime = curTime
        preSlope = slope
        return if (bStart) 1 else -1
    }
}
