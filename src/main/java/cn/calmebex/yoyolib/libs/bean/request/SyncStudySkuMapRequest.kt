package cn.calmebex.yoyolib.libs.bean.request

import cn.calmebex.yoyolib.libs.enums.SetStudyModeType

/**
 * 同步本机学习商品请求
 * @param ip String 从机的Ip
 * @param port Int 从机的端口号
 * @param mode SetStudyModeType 学习数据同步方式
 */
data class SyncStudySkuMapRequest(
    var ip: String,
    var port: Int,
    var mode: SetStudyModeType
)
