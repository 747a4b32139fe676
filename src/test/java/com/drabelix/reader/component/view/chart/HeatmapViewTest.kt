package com.drabelix.reader.component.view.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeatmapViewTest {

    /** Records the colour of every cell in the order HeatmapView draws them (row by row). */
    private class CellCanvas : Canvas() {
        val colors = mutableListOf<Int>()
        override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
            colors += paint.color
        }
    }

    @Test
    fun monthViewDrawsEachDayInItsOwnCell() {
        val view = HeatmapView(RuntimeEnvironment.getApplication())
        // February 2024: 29 days, so 5 week rows of 7 cells.
        view.setViewMode(HeatmapViewMode.MONTH, 2024, 2)
        view.setData(List(29) { day -> if (day == 0) 100L else if (day == 28) 20L else 0L })
        view.measure(
            View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY)
        )
        view.layout(0, 0, 700, 500)
        val canvas = CellCanvas()
        view.draw(canvas)

        assertEquals(35, canvas.colors.size)
        // Day 1 (more than 60) is the first cell, day 29 (16..30) the 29th, the padding cells after it are empty.
        assertEquals(Color.parseColor("#216e39"), canvas.colors[0])
        assertEquals(Color.parseColor("#ebedf0"), canvas.colors[1])
        assertEquals(Color.parseColor("#40c463"), canvas.colors[28])
        assertEquals(Color.parseColor("#ebedf0"), canvas.colors[29])
    }
}
