package com.drabelix.base.utils.thread

import android.os.Handler
import android.os.Looper
import com.drabelix.base.utils.thread.threadpool.Executors
import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher

/**
 * 专门封装的工具类
 *
 */
object ThreadUtils {

    private val MAIN = Handler(Looper.getMainLooper())

    private val workThreadPool: ExecutorService = Executors.defaultThreadPool()

    /**
     * Coroutines launched in ioScope share threads with the pool's other tasks. Its supervisor job
     * keeps one failed coroutine from cancelling the scope, and so every later launch, for good.
     */
    private val ioDispatcher: ExecutorCoroutineDispatcher = workThreadPool.asCoroutineDispatcher()

    val ioScope: CoroutineScope = CoroutineScope(SupervisorJob() + ioDispatcher)

    fun postMainThread(task: Runnable) {
        // Exceptions from the task are printed rather than thrown on the main looper.
        MAIN.post {
            try {
                task.run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Compares threads directly, so it works before any Looper is prepared on the caller.
     */
    fun isMainThread(): Boolean = Thread.currentThread() == Looper.getMainLooper().thread
}
