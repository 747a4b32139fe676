package com.drabelix.reader.component.dialog

/**
 * Spacing for one dialog button, in pixels: applied as its padding or as its layout margins
 * according to [type].
 */
data class Interval(
    val type: DialogParams.IntervalType,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
