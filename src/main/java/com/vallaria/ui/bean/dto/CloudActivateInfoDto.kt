/*
 * Mutable activation record from the cloud. Unlike ActivateInfoDto it has vendor_key and no expiry
 * fields, and toSaveActivateInfo stores part of it.
 */
package com.vallaria.ui.bean.dto

import com.vallaria.yoyodata.bean.base.BaseBean

class CloudActivateInfoDto : BaseBean() {
    var sn: String? = null
    var vendor_token: String? = null
    var vendor_key: String? = null
    var shop_code: String? = null
    var active_status: Int? = null
    var shop_name: String? = null
    var shop_contact: String? = null
    var shop_contact_phone: String? = null
    var cd_key: String? = null
    var ai_key: String? = null
    var ws_url: String? = null
    var mark: String? = null
    var mac_secret_group: Array<String>? = null
}
