package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo
import com.vallaria.ui.common.enums.ScaleTypeEnum

/**
 * 传秤请求: the PLUs, whether to make their pinyin, and how they replace the stored ones.
 */
class ScaleDataRequest {
    var data: List<YoYoItemInfo>? = null
    var isChinese2Pinyin: Boolean = false
    var scaleType: ScaleTypeEnum? = null
}
