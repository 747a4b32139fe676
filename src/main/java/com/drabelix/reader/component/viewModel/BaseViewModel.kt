/*
 * Gives view models an application Context and two helpers that start work through
 * Coroutine.async, by default in viewModelScope on the IO dispatcher. execute runs a block
 * directly, while submit runs a block that returns a Deferred and waits for that result.
 */
package com.drabelix.reader.component.viewModel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.reader.util.AppUtils
import io.legado.app.help.coroutine.Coroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * ViewModel基类，继承AndroidViewModel，提供协程执行方法与封装
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read lazily from AppUtils on first access, not from the Application passed to the
     * constructor.
     */
    val context: Context by lazy { AppUtils.appContext }

    /**
     * 提交并执行指定异步函数
     *
     * @param scope 协程作用域
     * @param context 协程上下文
     * @param start 协程开始方式
     * @param executeContext 执行线程上下文
     * @param block 协程函数体
     * @return 可取消异步协程，开始在主线程执行
     */
    fun <T> execute(
        scope: CoroutineScope = viewModelScope,
        context: CoroutineContext = Dispatchers.IO,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        executeContext: CoroutineContext = Dispatchers.Main,
        block: suspend CoroutineScope.() -> T,
    ): Coroutine<T> {
        // Passes all five arguments straight through. executeContext defaults to the Main
        // dispatcher.
        return Coroutine.async(scope, context, start, executeContext, block)
    }

    /**
     * 提交异步任务，等待其返回的Deferred结果
     */
    fun <R> submit(
        scope: CoroutineScope = viewModelScope,
        context: CoroutineContext = Dispatchers.IO,
        block: suspend CoroutineScope.() -> Deferred<R>,
    ): Coroutine<R> {
        // Only scope and context are passed here. await suspends until the Deferred made by block
        // completes, then returns its value.
        return Coroutine.async(scope, context) {
            block().await()
        }
    }
}
