/*
 * Mutable activation record whose snake_case fields are read by toSaveDeviceInfo, which persists
 * sn, mark, ai_key, cd_key, expired_time and mac_secret_group to the scale's sn file.
 */
package com.vallaria.ui.bean.dto

import com.vallaria.yoyodata.bean.base.BaseBean

class ActivateInfoDto : BaseBean() {
    var active_status: Int? = null
    var vendor_token: String? = null
    var shop_name: String? = null
    var shop_code: String? = null
    var shop_contact: String? = null
    var shop_contact_phone: String? = null
    var cd_key: String? = null
    var ai_key: String? = null
    var ws_url: String? = null
    var sn: String? = null
    var mark: String? = null
    var mac_secret_group: Array<String>? = null
    var expired_time: Long? = null
    var surplus_time: Long? = null
}
