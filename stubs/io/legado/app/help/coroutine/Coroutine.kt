// Stand-in for legado's Coroutine helper (io.legado is not a published library): async starts the
// block in the given scope on the given context; callbacks, which legado runs on executeContext,
// are not called by this project, so there are none here.
package io.legado.app.help.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class Coroutine<T> private constructor(
    scope: CoroutineScope,
    context: CoroutineContext,
    start: CoroutineStart,
    executeContext: CoroutineContext,
    block: suspend CoroutineScope.() -> T
) {
    private val job: Job = scope.launch(executeContext, start) {
        withContext(context, block)
    }

    companion object {
        fun <T> async(
            scope: CoroutineScope,
            context: CoroutineContext = Dispatchers.IO,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            executeContext: CoroutineContext = Dispatchers.Main,
            block: suspend CoroutineScope.() -> T
        ): Coroutine<T> = Coroutine(scope, context, start, executeContext, block)
    }
}
