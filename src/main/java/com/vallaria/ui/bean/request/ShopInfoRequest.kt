/*
 * Optional shop name and contact fields, each defaulting to null.
 */
package com.vallaria.ui.bean.request

data class ShopInfoRequest(
    var shop_name: String? = null,
    var shop_contact: String? = null,
    var shop_contact_phone: String? = null
)
