package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo

/**
 *
 * @param recogId String 识别id
 * @param list List<YoYoItemInfo>
 * - recognition 识别码（必须）
 * - plu 图标对应商品编号（必须）
 * @param type Int 处理类型 0添加 1修改
 */
data class DealLearnDataMapRuleRequest(
    var recogId: String,
    var list: List<YoYoItemInfo>?,
    var type: Int //0;添加 1修改
)
