package com.vallaria.yoyonet.http.base

import com.vallaria.yoyonet.http.ApiException
import com.vallaria.yoyonet.http.HttpResult
import com.vallaria.yoyonet.http.ObjectHttpResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

open class BaseHttpRepository {

    /**
     * Makes the call on IO and emits one result: [mapper]'s value for a code 200, otherwise a
     * failure carrying the code and msg; any exception (network, parsing, the mapper's own) is a failure too.
     */
    fun <R, T> networkBoundResource(
        call: suspend () -> ObjectHttpResponse<R>,
        mapper: (ObjectHttpResponse<R>) -> T
    ): Flow<HttpResult<T>> = flow<HttpResult<T>> {
        val response = call()
        if (response.code == 200) {
            emit(HttpResult.Success(mapper(response)))
        } else {
            emit(HttpResult.Failure(ApiException(response.code, response.msg)))
        }
    }.catch { emit(HttpResult.Failure(it)) }.flowOn(Dispatchers.IO)
}
