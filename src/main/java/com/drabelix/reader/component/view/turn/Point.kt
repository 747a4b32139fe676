package com.drabelix.reader.component.view.turn

/**
 * A point on the page in screen pixels; x and y are mutable so touch tracking can reuse one
 * instance. `a..b` (rangeTo) gives the midpoint of a and b.
 */
data class Point(var x: Double, var y: Double) {
    operator fun rangeTo(other: Point): Point = Point((x + other.x) / 2, (y + other.y) / 2)
}
