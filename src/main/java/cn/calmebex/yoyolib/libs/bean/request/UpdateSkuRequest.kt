/*
 * Carries a list of item infos to update, with an optional tag.
 */
package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo

class UpdateSkuRequest() {
    //commodityInfo
    var list: List<YoYoItemInfo>? = null
    var tag: Int? = null
}
