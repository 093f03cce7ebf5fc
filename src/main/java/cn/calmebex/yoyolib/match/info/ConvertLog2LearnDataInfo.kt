package cn.calmebex.yoyolib.match.info

/**
 * 日志转学习数据
 * @param path the logged image file
 * @param sku_code the item it shows
 * @param mark_mode_type how the map rule takes it (a MapMarkModeType type)
 */
class ConvertLog2LearnDataInfo(var path: String, var sku_code: String?, var mark_mode_type: Int)
