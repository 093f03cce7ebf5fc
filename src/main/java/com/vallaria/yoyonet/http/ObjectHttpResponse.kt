package com.vallaria.yoyonet.http

import com.google.gson.annotations.SerializedName

/**
 * The cloud's answer envelope {"code", "msg", "data"}; success is code 200.
 */
class ObjectHttpResponse<T>(
    var code: Int = 0,
    var msg: String? = null,
    @SerializedName("data")
    var httpBody: T? = null
)
