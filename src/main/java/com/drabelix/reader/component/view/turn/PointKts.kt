package com.drabelix.reader.component.view.turn

import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

const val DEFAULT_TOLERANCE = 1e-10

/**
 * 计算当前点关于指定线的对称点
 * @param line 限对称的线
 * @return 当前点的对称点
 */
internal fun Point.getSymmetricalPointAbout(line: Line): Point {
    // A horizontal axis needs no slope terms; the mirror of y about y=b is 2b-y.
    return if (line.k == 0.0)// 如果k=0说明对称轴平行于X轴
        Point(x, 2 * line.b - y)
    else
        Point(
            x - (2 * line.k * (line.k * x - y + line.b)) / (line.k * line.k + 1),
            y + (2 * (line.k * x - y + line.b)) / (line.k * line.k + 1)
        )
}

/**
 * 计算当前点到指定点的距离
 * @param anotherPoint 需要计算距离的点
 * @return 当前点到指定点的绝对距离
 */
internal fun Point.distanceTo(anotherPoint: Point): Double {
    return sqrt((x - anotherPoint.x).pow(2) + (y - anotherPoint.y).pow(2))
}

/**
 * 计算当前点到指定线的距离
 * @param line 需要计算距离的线
 * @return 当前点到指定线的最短绝对距离
 */
internal fun Point.distanceTo(line: Line): Double {
    // Formula is |kx - y + b| / sqrt(1 + k²); for (0,0) and y=x+2 it gives 2/√2 ≈ 1.414.
    return abs(line.k * x - y + line.b) / (1 + line.k.pow(2)).pow(0.5)
}

/**
 * 判断此点在指定线的下方
 */
internal fun Point.isBelow(line: Line): Boolean = line.y(x) < y

/**
 * 判断此点在指定线的上方
 */
internal fun Point.isAbove(line: Line): Boolean = line.y(x) > y

/**
 * 判断此点在指定线上
 */
internal fun Point.isOn(line: Line): Boolean = line.y(x) == y

/**
 * 获取在指定直线上距离当前点绝对距离 >= distance 的最小点对应的值
 * @param line 指定的直线
 * @param distance 距离需求
 * @return 此点对应点的线上点的坐标
 */
internal fun Point.getExtensionPointInAbs(line: Line, distance: Double): Point {
    // A NaN slope has no usable line, so a copy of this point comes back unchanged.
    if (line.k.isNaN())
        return Point(x, y)
    // Step d along slope k moves x by d/sqrt(1+k²), always leftwards; with k=0, d=5, x drops by 5.
    val _x = x - (distance / (1 + line.k * line.k).pow(0.5))
    val _y = line.y(_x)
    return Point(_x, _y)
}

/**
 * 去除可能的NaN
 */
private fun Point.avoidNaN(): Point {
    // A NaN in either coordinate collapses the point to the origin.
    return if (x.isNaN() || y.isNaN())
        Point(0.0, 0.0)
    else
        this
}
