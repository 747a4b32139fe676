/*
 * Gives a view a press effect: it shrinks while touched and springs back with the given
 * interpolator on release or cancel.
 */
package com.drabelix.base.ktx

import android.view.MotionEvent
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator

fun View.addClickScale(
    scale: Float = 0.9f,
    duration: Long = 150,
    interpolator: Interpolator = BounceInterpolator()
) = setOnTouchListener { _, event ->
    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            animate().scaleX(scale).scaleY(scale).setDuration(duration).start()
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
            animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(duration)
                .setInterpolator(interpolator)
                .start()
        }
    }
    // Handing the event on to onTouchEvent keeps the view's normal click handling, and its result
    // becomes the listener's return value.
    onTouchEvent(event)
}
