package com.vallaria.yoyobase.utils

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ThreadManager {
    private val executorService: ExecutorService = Executors.newCachedThreadPool()

    /** The shared pool for background work; tasks may block. */
    @JvmStatic
    fun getExecutorService(): ExecutorService = executorService
}
