package com.vallaria.yoyobase.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * One timer on the main thread. Starting [interval] or [timer] replaces whatever this timer was
 * running, so a repeated start never doubles the ticks.
 */
class RxTimer {
    fun interface RxAction {
        /** [number] counts the ticks from 0. */
        fun action(number: Long)
    }

    private var disposable: Disposable? = null

    /** Calls [action] every [milliseconds], the first time after one period. */
    fun interval(milliseconds: Long, action: RxAction) {
        start(Observable.interval(milliseconds, milliseconds, TimeUnit.MILLISECONDS), action)
    }

    /** Calls [action] once after [milliseconds]. */
    fun timer(milliseconds: Long, action: RxAction) {
        start(Observable.timer(milliseconds, TimeUnit.MILLISECONDS), action)
    }

    fun cancel() {
        disposable?.dispose()
        disposable = null
    }

    private fun start(source: Observable<Long>, action: RxAction) {
        cancel()
        disposable = source.observeOn(AndroidSchedulers.mainThread()).subscribe { action.action(it) }
    }
}
