/*
 * Represents a straight line as y = kx + b and derives points, angles and intersections from its
 * slope and intercept. The companion object builds lines from two points or from a slope and one
 * point, and converts between a slope and an angle in [0, π).
 */
package com.drabelix.reader.component.view.turn

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.tan

// 以y=kx+b的形式表现线
data class Line(val k: Double, val b: Double) {
    companion object {
        /**
         * 通过两点计算直线解析式
         */
        fun withTwoPoints(m: Point, n: Point): Line {
            // If both points share the same x, the division gives an infinite or NaN slope, and b
            // follows from it.
            val k = (n.y - m.y) / (n.x - m.x)
            val b = m.y - m.x * k
            return Line(k, b)
        }

        /**
         * 通过斜率和一点计算直线解析式
         */
        fun withKAndOnePoint(k: Double, p: Point) =
            Line(k, p.y - p.x * k)

        /**
         * 根据斜率获取角度
         * @param k 直线的斜率
         * @return 角度，区间提供为 [0,Math.pi]
         */
        fun theta(k: Double): Double {
            val theta = atan(k)
            // atan gives a value in (-π/2, π/2), so adding π to negative values maps, for example,
            // k = -1 from -π/4 to 3π/4.
            return if (theta < 0) theta + PI else theta
        }

        /**
         * 通过角度获取k
         * @param theta 直线的角度，区间接受 [0,Math.pi]
         */
        fun k(theta: Double) = tan(theta)
    }

    /**
     * 获取线的角度，获取方式为 arctan(k)，详情请参见Math#atan
     */
    fun theta() = theta(k)

    /**
     * 获取点的y值
     */
    fun y(x: Double): Double = k * x + b

    /**
     * 获取点的x值
     */
    fun x(y: Double): Double = (y - b) / k

    /**
     * 获取当前线和指定的线的交点
     */
    fun intersectAt(other: Line): Point {
        val p = Point(0.0, 0.0)
        // Solves kx + b = k'x + b'. For example, y = x and y = -x + 2 give x = 2/2 = 1 and y = 1.
        p.x = (other.b - b) / (k - other.k)
        p.y = k * p.x + b
        return p
    }
}
