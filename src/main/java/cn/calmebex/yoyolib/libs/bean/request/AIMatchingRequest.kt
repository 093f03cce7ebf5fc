package cn.calmebex.yoyolib.libs.bean.request

import com.vallaria.ui.common.enums.RecognitionModelEnum
import com.vallaria.ui.common.enums.WeightStableEnum

/**
 * 识别请求
 * @property type Forcibly recognises at once; otherwise [stable] decides whether to wait for a steady weight
 * @property weight current weight in grams
 */
class AIMatchingRequest {
    var type: RecognitionModelEnum? = null
    var stable: WeightStableEnum? = null
    var isLearnMode: Boolean = false
    var weight: Int = 0
}
