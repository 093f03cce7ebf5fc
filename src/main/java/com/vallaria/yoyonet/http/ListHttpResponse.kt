package com.vallaria.yoyonet.http

import com.google.gson.annotations.SerializedName

/**
 * The cloud's answer envelope when "data" is a list.
 */
class ListHttpResponse<T>(
    var code: Int = 0,
    var msg: String? = null,
    @SerializedName("data")
    var httpBody: List<T>? = null
)
