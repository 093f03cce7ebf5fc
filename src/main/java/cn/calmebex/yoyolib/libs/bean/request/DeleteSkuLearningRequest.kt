package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo

/**
 * 删除商品映射表学习信息请求
 * @param yoItemInfo YoYoItemInfo
 */
class DeleteSkuLearningRequest() {
    //item参数只需包含plu、skuName,recognition参数即可
    var yoItemInfo: YoYoItemInfo? = null
}
