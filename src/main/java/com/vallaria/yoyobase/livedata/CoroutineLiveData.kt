package com.vallaria.yoyobase.livedata

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface LiveDataScope<T> {
    /** Sets the value of the LiveData on the main thread. */
    suspend fun emit(value: T)
}

/** A LiveData whose [block] starts when it first gets an active observer. */
fun <T> liveData(block: suspend LiveDataScope<T>.() -> Unit): LiveData<T> = CoroutineLiveData(block)

private class CoroutineLiveData<T>(private val block: suspend LiveDataScope<T>.() -> Unit) : MutableLiveData<T>(),
    LiveDataScope<T> {
    private var job: Job? = null

    override fun onActive() {
        if (job == null) job = CoroutineScope(Dispatchers.Main.immediate).launch { block() }
    }

    override suspend fun emit(value: T) = withContext(Dispatchers.Main.immediate) { setValue(value) }
}
