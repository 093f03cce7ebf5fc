/*
 * Copies the uploadable columns of a LogMatchInfo row into an object with the same field names.
 * Each of the 34 fields is either a nullable String or a number that starts at zero. setData
 * assigns the fields one by one and returns the receiver, so a list of rows can be mapped in one
 * expression, for example rows.map { MatchLogInfo().setData(it) }.
 */
package cn.calmebex.yoyolib.match.log

import cn.calmebex.yoyolib.data.db.entity.LogMatchInfo

/**
 * One element of the JSON array posted to /api/v2/data/matching/logs: a LogMatchInfo row less
 * its local columns (id, is_upload, is_sync). filename is the image's storage key once uploaded.
 */
class MatchLogInfo {
    var image_md5: String? = null
    var filename: String? = null
    var yoyo_code: String? = null
    var sku_code: String? = null
    var sku_name: String? = null
    var md5s: String? = null
    var his_operations: String? = null
    var output: String? = null
    var predict_all: String? = null
    var predict: String? = null
    var duration: String? = null
    var matched_at: String? = null
    var created_at: String? = null
    var updated_at: String? = null
    var selected_at: String? = null
    var ai_version: String? = null
    var shop_code: String? = null
    var company_id: String? = null
    var device_id: String? = null
    var edge_version: String? = null
    var predict_index: String? = null
    var bar_code: String? = null
    var scale_no: String? = null
    var operator: String? = null
    /**
     * The numeric fields start at 0 or 0.0, so an instance that never went through setData carries
     * zeros rather than nulls for these columns.
     */
    var weight = 0
    var is_auto_print = 0
    var choose_result_type = 0
    var price_unit = 0
    var a_top1_score = 0.0
    var auto_print_score = 0.0
    var price = 0
    var sale_price = 0
    var amount = 0
    var sale_weight = 0

    /**
     * Copies field by field with no reflection, so a column later added to LogMatchInfo appears
     * here only once a matching property and assignment are added. Null strings stay null, and the
     * row itself is not kept.
     */
    fun setData(info: LogMatchInfo): MatchLogInfo {
        image_md5 = info.image_md5
        filename = info.filename
        yoyo_code = info.yoyo_code
        sku_code = info.sku_code
        sku_name = info.sku_name
        md5s = info.md5s
        his_operations = info.his_operations
        output = info.output
        predict_all = info.predict_all
        predict = info.predict
        duration = info.duration
        matched_at = info.matched_at
        created_at = info.created_at
        updated_at = info.updated_at
        selected_at = info.selected_at
        ai_version = info.ai_version
        shop_code = info.shop_code
        company_id = info.company_id
        device_id = info.device_id
        edge_version = info.edge_version
        predict_index = info.predict_index
        bar_code = info.bar_code
        scale_no = info.scale_no
        operator = info.operator
        weight = info.weight
        is_auto_print = info.is_auto_print
        choose_result_type = info.choose_result_type
        price_unit = info.price_unit
        a_top1_score = info.a_top1_score
        auto_print_score = info.auto_print_score
        price = info.price
        sale_price = info.sale_price
        amount = info.amount
        sale_weight = info.sale_weight
        // Returns the receiver so that creating and filling an instance fit in one expression.
        return this
    }
}
