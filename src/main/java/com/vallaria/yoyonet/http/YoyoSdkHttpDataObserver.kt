package com.vallaria.yoyonet.http

import android.arch.lifecycle.Observer
import com.vallaria.yoyobase.event.UIStateEvent

/**
 * Hands a [HttpResult] to [onSuccess] or [onError]; a failure is reported to [owner] first.
 */
class YoyoSdkHttpDataObserver<T>(
    private val owner: UIStateEvent,
    private val onSuccess: (T) -> Unit,
    private val onError: (Throwable?) -> Unit
) : Observer<HttpResult<T>> {

    override fun onChanged(result: HttpResult<T>?) {
        when (result) {
            is HttpResult.Success -> onSuccess(result.data)
            is HttpResult.Failure -> {
                owner.onResultFailure(result.exception)
                onError(result.exception)
            }
            null -> Unit
        }
    }
}
