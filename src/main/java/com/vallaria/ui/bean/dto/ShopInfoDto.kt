/*
 * Holds shop details; only shop_code is non-null, the others may be absent.
 */
package com.vallaria.ui.bean.dto

data class ShopInfoDto(
    // 工厂编号
    var shop_code: String,
    // 联系人
    var shop_contact: String?,
    // 联系人手机号
    var shop_contact_phone: String?,
    // 商户名称
    var shop_name: String?
)
