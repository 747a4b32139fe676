package com.drabelix.reader.component.view.turn

import android.graphics.Path

/**
 * kotlin 风格的移动操作 -> 参数为一个点
 */
internal fun Path.moveTo(point: Point) = moveTo(point.x.toFloat(), point.y.toFloat())

/**
 * kotlin 风格的连线操作 -> 参数为一个点
 */
internal fun Path.linTo(point: Point) = lineTo(point.x.toFloat(), point.y.toFloat())

/**
 * kotlin 风格的渐进风格绘画曲线操作 -> 参数为两个点
 */
internal fun Path.quadTo(tendPoint: Point, targetPoint: Point) =
    quadTo(
        tendPoint.x.toFloat(), tendPoint.y.toFloat(), targetPoint.x.toFloat(), targetPoint.y.toFloat()
    )
