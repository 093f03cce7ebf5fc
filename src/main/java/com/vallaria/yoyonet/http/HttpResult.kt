package com.vallaria.yoyonet.http

/**
 * Result of one cloud call as [com.vallaria.yoyonet.http.base.BaseHttpRepository.networkBoundResource] emits it.
 */
sealed class HttpResult<out T> {
    class Success<T>(val data: T) : HttpResult<T>()
    class Failure(val exception: Throwable) : HttpResult<Nothing>()
}

/**
 * The cloud answered, but with a code other than 200.
 */
class ApiException(val code: Int, msg: String?) : RuntimeException(msg)
