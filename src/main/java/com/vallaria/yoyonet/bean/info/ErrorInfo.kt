package com.vallaria.yoyonet.bean.info

/** A failed cloud call: the message to show and the server's (or the network layer's) code. */
data class ErrorInfo(val message: String?, val code: Int)
