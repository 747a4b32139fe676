package com.drabelix.base.utils.thread.threadpool

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's shared worker pools.
 */
object Executors {

    /** A pool sized to the processors, whose idle threads end after a minute. */
    fun defaultThreadPool(): ExecutorService {
        val size = Runtime.getRuntime().availableProcessors().coerceAtLeast(2)
        val count = AtomicInteger()
        val factory = ThreadFactory { Thread(it, "work-${count.incrementAndGet()}").apply { isDaemon = true } }
        return ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, LinkedBlockingQueue(), factory)
            .apply { allowCoreThreadTimeOut(true) }
    }
}
