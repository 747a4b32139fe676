/*
 * Draws a grid of colored squares, one per day, where each day's Long value picks a fill color
 * from an ordered list of value ranges. The grid shape depends on the view mode: 7 by 53 for a
 * year, weeks by 7 for a month, 1 by 7 for a week. onMeasure and onDraw work out that shape the
 * same way, so the cell size and the drawn cells agree. Callers choose the mode with setViewMode,
 * supply values with setData and may swap the palette with setColorRanges, and each of these
 * triggers a redraw.
 */
package com.drabelix.reader.component.view.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import java.util.Calendar
import kotlin.math.min

class HeatmapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * One Paint is reused for every cell; only its color changes before each rectangle.
     */
    private val paint = Paint()
    /**
     * Set in onMeasure and stays 0 until the first measure pass.
     */
    private var cellSize = 0
    private var cellPadding = 0
    private var data: List<Long> = emptyList()
    private var viewMode = HeatmapViewMode.MONTH
    private var currentYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Stored 0-based, as Calendar.MONTH and Calendar.set expect.
     */
    private var currentMonth = Calendar.getInstance().get(Calendar.MONTH)

    // Define default color ranges
    private var colorRanges = listOf(
        0L..0L to Color.parseColor("#ebedf0"),
        1L..15L to Color.parseColor("#9be9a8"),
        16L..30L to Color.parseColor("#40c463"),
        31L..60L to Color.parseColor("#30a14e"),
        61L..Long.MAX_VALUE to Color.parseColor("#216e39")
    )

    /**
     * viewMode is still MONTH here, so this fills data with one zero per day of the current month.
     */
    init {
        when (viewMode) {
            HeatmapViewMode.YEAR -> generateRandomDataForYear(currentYear)
            HeatmapViewMode.MONTH, HeatmapViewMode.WEEK -> generateRandomDataForMonth(
                currentYear, currentMonth
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val (rows, columns) = when (viewMode) {
            HeatmapViewMode.YEAR -> 7 to 53
            // The first value of the pair is the week count, so a 30-day month gives 5 rows of 7
            // columns.
            HeatmapViewMode.MONTH -> getMonthViewDimensions(currentYear, currentMonth)
            HeatmapViewMode.WEEK -> 1 to 7
        }

        val availableWidth = width - paddingLeft - paddingRight
        val availableHeight = height - paddingTop - paddingBottom

        // The cell is square and sized to the tighter axis: 700 by 600 usable pixels with 5 rows
        // of 7 gives min(100, 120) = 100, and cellPadding becomes 10.
        cellSize = min(availableWidth / columns, availableHeight / rows)
        cellPadding = cellSize / 10

        val resizedWidth = columns * cellSize + paddingLeft + paddingRight
        val resizedHeight = rows * cellSize + paddingTop + paddingBottom

        setMeasuredDimension(resolveSize(resizedWidth, widthMeasureSpec), resolveSize(resizedHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val (rows, columns) = when (viewMode) {
            HeatmapViewMode.YEAR -> 7 to 53
            HeatmapViewMode.MONTH -> getMonthViewDimensions(currentYear, currentMonth)
            HeatmapViewMode.WEEK -> 1 to 7
        }

        for (row in 0 until rows) {
            for (col in 0 until columns) {
                val value = getDataForCell(row, col)
                val color = getColorForValue(value)

                paint.color = color

                // Each rectangle ends exactly on the next grid line and starts cellPadding after
                // its own, leaving a gap of cellPadding: with cellSize 100 and padding 10, column
                // 0 spans 10 to 100 and column 1 spans 110 to 200.
                val left = paddingLeft + col * cellSize + cellPadding
                val top = paddingTop + row * cellSize + cellPadding
                val right = left + cellSize - cellPadding
                val bottom = top + cellSize - cellPadding

                canvas.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
        }
    }

    /**
     * Ranges are checked in list order and the first that holds the value wins. An empty list
     * gives gray, and a value in no range, such as a negative one with the default ranges, gives
     * black.
     */
    private fun getColorForValue(value: Long): Int {
        if (colorRanges.isEmpty()) {
            return Color.GRAY
        }
        for ((range, color) in colorRanges) {
            if (value in range) {
                return color
            }
        }
        return Color.BLACK
    }

    private fun getDataForCell(row: Int, col: Int): Long {
        return when (viewMode) {
            HeatmapViewMode.YEAR -> {
                // Rows are filled 53 entries at a time. 7x53 shows 371 cells, so day 366 is drawn
                // too.
                val index = row * 53 + col
                if (index in data.indices) data[index] else 0
            }
            HeatmapViewMode.MONTH -> {
                // Row 0, col 0 reads data[0] (day 1). Any index outside data draws as 0.
                val index = row * 7 + col
                if (index in data.indices) data[index] else 0
            }
            HeatmapViewMode.WEEK -> {
                // col only runs from 0 to 6 here, so this reads the first seven entries of data.
                val index = col % 7
                if (index in data.indices) data[index] else 0
            }
        }
    }

    fun setData(data: List<Long>) {
        this.data = data
        // Only a redraw is needed, because the grid size does not depend on the values.
        invalidate()
    }

    // month is 1-based; currentMonth is stored 0-based
    fun setViewMode(mode: HeatmapViewMode, year: Int = currentYear, month: Int = currentMonth + 1) {
        viewMode = mode
        currentYear = year
        currentMonth = month - 1
        // The grid shape and cellSize may change, so a new measure pass is requested. data is left
        // as it is and is read with the new mode's indexing.
        requestLayout()
        invalidate()
    }

    /**
     * Order matters because getColorForValue takes the first range that matches.
     */
    fun setColorRanges(ranges: List<Pair<LongRange, Int>>) {
        colorRanges = ranges
        invalidate()
    }

    private fun generateRandomDataForYear(year: Int) {
        val days = if (isLeapYear(year)) 366 else 365
        data = List(days) { 0L }
    }

    private fun generateRandomDataForMonth(year: Int, month: Int) {
        val days = getDaysInMonth(year, month)
        data = List(days) { 0L }
    }

    private fun isLeapYear(year: Int): Boolean {
        // A year divisible by 4 is leap unless it is divisible by 100 and not by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)
    }

    private fun getDaysInMonth(year: Int, month: Int): Int {
        val calendar = Calendar.getInstance()
        // Setting day 1 keeps the date from rolling into the next month before the maximum is
        // read; month index 1 returns 28 or 29.
        calendar.set(year, month, 1)
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
    }

    private fun getMonthViewDimensions(year: Int, month: Int): Pair<Int, Int> {
        // (days + 6) / 7 rounds up: 28 days gives 4 weeks, and 29 or 31 days give 5.
        val days = getDaysInMonth(year, month)
        val columns = (days + 6) / 7 // Number of weeks in the month
        val rows = 7  // Maximum of 7 days per row (one week)
        return columns to rows
    }
}
