package com.vallaria.yoyonet.utils

import okhttp3.MediaType
import okhttp3.RequestBody

private val JSON = MediaType.parse("application/json; charset=utf-8")

/** This JSON text as a request body. */
fun String.toRequestBody(): RequestBody = RequestBody.create(JSON, this)
