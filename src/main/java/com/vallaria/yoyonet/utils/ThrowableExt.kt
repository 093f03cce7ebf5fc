package com.vallaria.yoyonet.utils

import com.google.gson.JsonParseException
import com.vallaria.yoyobase.utils.ext.invalid
import com.vallaria.yoyonet.bean.info.ErrorInfo
import com.vallaria.yoyonet.http.ApiException
import org.json.JSONException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException

/**
 * Turns a failed cloud call into the [ErrorInfo] handed to [action]: the server's code for an HTTP
 * error or a refused answer, -1 (Int.invalid) with a readable message for a network or parsing failure.
 */
fun Throwable.dealWithThrowable(action: ((ErrorInfo) -> Unit)?) {
    val info = when (this) {
        is ApiException -> ErrorInfo(message, code)
        is HttpException -> ErrorInfo("服务器异常：${code()} ${message()}", code())
        is UnknownHostException, is ConnectException -> ErrorInfo("网络连接失败，请检查服务器地址", Int.invalid())
        is InterruptedIOException -> ErrorInfo("网络连接超时", Int.invalid())
        is JsonParseException, is JSONException -> ErrorInfo("数据解析错误", Int.invalid())
        else -> ErrorInfo(message ?: toString(), Int.invalid())
    }
    action?.invoke(info)
}

/** Plain form of [Throwable.dealWithThrowable]. */
@JvmName("dealWithThrowableOf")
fun dealWithThrowable(e: Throwable, action: (ErrorInfo) -> Unit) = e.dealWithThrowable(action)
