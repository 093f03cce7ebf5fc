package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.core.aidl.YoYoItemInfo

/**
 * 匹配映射表图标请求对象
 */
data class MatchYoYoIconRequest(
    var itemInfoList: List<YoYoItemInfo>
)
