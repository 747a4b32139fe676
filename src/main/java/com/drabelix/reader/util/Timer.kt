/*
 * Runs a task on the main thread once after a delay and then, if a period is given, repeatedly,
 * posting each run through a Handler on the main looper. start cancels any earlier schedule first,
 * so one Timer drives at most one task. Repeats are timed against the moment the period started,
 * not against the previous run.
 */
package com.drabelix.reader.util

import android.os.Handler
import android.os.Looper

class Timer {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var queuedTask: (()->Unit)? = null
    private var canceled = true
    private var periodDriver: Runnable? = null
    private var periodStartTime: Long = 0
    private var periodCount: Int = 0
    fun start(delayedMs: Long = 0, periodMs: Long = 0, task: ()->Unit) {
        // A negative delay or period makes the call do nothing, and any earlier schedule keeps
        // running.
        if (delayedMs >= 0 && periodMs >= 0) {
            cancel()
            canceled = false
            queuedTask = task
            mainHandler.postDelayed({
                queuedTask?.invoke()
                if (periodMs != 0L) {
                    periodCount = 0
                    periodDriver = Runnable {
                        if (!canceled) {
                            periodCount++
                            queuedTask?.invoke()
                            // Compensate for drift so runs stay aligned to the start time
                            val delta = System.currentTimeMillis() - periodStartTime
                            // With periodMs 1000, if the third repeat runs 3050 ms after the
                            // start, the next one is posted 950 ms later so it lands near 4000; a
                            // lag longer than a period clamps the delay to 0.
                            val digit = delta - periodCount * periodMs
                            var delay = periodMs - digit
                            if (delay < 0)
                                delay = 0
                            periodDriver?.let {
                                mainHandler.postDelayed(it, delay)
                            }
                        }
                    }
                    // The task that ran just before may have called cancel, so this check keeps
                    // the repeat from being posted.
                    if (!canceled) {
                        periodStartTime = System.currentTimeMillis()
                        mainHandler.postDelayed(periodDriver!!, periodMs)
                    }
                }
            }, delayedMs)
        }
    }

    fun cancel() {
        canceled = true
        mainHandler.removeCallbacksAndMessages(null)
        periodDriver = null
        queuedTask = null
    }
}
