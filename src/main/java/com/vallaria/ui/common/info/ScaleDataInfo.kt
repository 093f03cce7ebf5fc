package com.vallaria.ui.common.info

/**
 * Items the cloud sends for the scale (NetCallback.setScaleData JSON).
 */
class ScaleDataInfo {
    var data_list: List<DataListBean>? = null

    class DataListBean {
        /** price in fen */
        var price: Int = 0
        /** 0 per kg, other per piece */
        var price_unit: Int = 0
        /** a JSON number or string */
        var plu_code: String? = null
        var plu_name: String? = null
        var weight_unit: Int = 0
    }
}
