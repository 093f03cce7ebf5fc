package com.vallaria.yoyodata.bean.response

import com.vallaria.yoyodata.constants.ReplyCode

/**
 * The answer the SDK gives its host: a [ReplyCode], a message and, where the call has one, its payload.
 */
class Reply<T> @JvmOverloads constructor(val code: ReplyCode, val msg: String?, response: T? = null) {
    val data: T? = response

    override fun toString(): String = "Reply(code=$code, msg=$msg, data=$data)"
}
