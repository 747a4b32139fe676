package com.drabelix.reader.ui.menu.setting.statistic

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import com.drabelix.reader.component.view.chart.HeatmapView
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.model.Statistic
import com.drabelix.reader.http.service.StatisticsService
import com.drabelix.reader.idleUntil
import com.drabelix.reader.signInByPhone
import com.drabelix.reader.startStandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.util.Calendar
import java.util.TimeZone

/** The statistics screen shows the account's uploaded reading minutes per day, by month and by year. */
@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest {
    private lateinit var server: StandInServer
    /**
     * 09:00 on day 1 of the current month in the default zone. lastMonth is day 2 of the month
     * before, and lastYearsEnd is 31 December of the previous year.
     */
    private val thisMonth = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 9) }
    private val lastMonth = (thisMonth.clone() as Calendar).apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 2) }
    private val lastYearsEnd = (thisMonth.clone() as Calendar).apply { add(Calendar.YEAR, -1); set(Calendar.MONTH, Calendar.DECEMBER); set(Calendar.DAY_OF_MONTH, 31) }

    @Before
    fun setUp() {
        server = startStandInServer()
        signInByPhone()
        // Uploads four sessions. Day 1 of this month totals 100 minutes, so the test expects that
        // day's cell to sum both sessions.
        runBlocking {
            fun read(day: Calendar, minutes: Int) = Statistic(startTime = day.timeInMillis, endTime = day.timeInMillis + minutes * 60_000L)
            // day 1 of this month: 70 + 30 minutes; day 2 of last month: 20 minutes; last 31 December: 40 minutes
            StatisticsService().uploadStatistics(UserUsageConfig.account!!.id, listOf(read(thisMonth, 70), read(thisMonth, 30), read(lastMonth, 20), read(lastYearsEnd, 40)))
        }
    }

    @After
    fun tearDown() = server.stop()

    /** The colour of every cell, in the order HeatmapView draws them. */
    private fun cells(view: HeatmapView): List<Int> {
        val colors = mutableListOf<Int>()
        // Measured and laid out at a fixed 1040 by 1000, so every draw lays out the cells the same
        // way.
        view.measure(View.MeasureSpec.makeMeasureSpec(1040, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1040, 1000)
        // A Canvas subclass that keeps only the paint colour of each drawRect call, in call order.
        view.draw(object : Canvas() {
            override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
                colors += paint.color
            }
        })
        return colors
    }

    private fun shown(view: HeatmapView, index: Int, color: String) {
        // getOrNull keeps the condition false instead of throwing while fewer cells are drawn. The
        // assert after it reports the colour actually drawn if the wait ends without a match.
        idleUntil { cells(view).getOrNull(index) == Color.parseColor(color) }
        assertEquals(Color.parseColor(color), cells(view)[index])
    }

    @Test
    fun monthAndYearBackAndForward() {
        val activity = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
        val heatmap = activity.binding.statistics
        // Cell 0 is day 1, which has 100 minutes of reading.
        shown(heatmap, 0, "#216e39")
        // Only that one cell differs from the empty colour this month.
        assertEquals(1, cells(heatmap).count { it != Color.parseColor("#ebedf0") })

        activity.binding.monthPrevious.performClick()
        assertEquals("${lastMonth.get(Calendar.YEAR)}年${lastMonth.get(Calendar.MONTH) + 1}月", activity.binding.date.text.toString())
        // Last month's cell 1 is day 2, which has its 20-minute session.
        shown(heatmap, 1, "#40c463")
        shown(heatmap, 0, "#ebedf0")

        activity.binding.monthNext.performClick()
        activity.binding.year.performClick()
        assertEquals("${thisMonth.get(Calendar.YEAR)}年", activity.binding.date.text.toString())
        // Year cells start at index 0 for 1 January. For example, 1 March in a non-leap year is
        // day 60, so its index is 59.
        val dayOfYear = thisMonth.get(Calendar.DAY_OF_YEAR) - 1
        shown(heatmap, dayOfYear, "#216e39")

        activity.binding.yearPrevious.performClick()
        shown(heatmap, dayOfYear, "#ebedf0")
        // 31 December has 40 minutes and index 364, or 365 in a leap year.
        shown(heatmap, lastYearsEnd.get(Calendar.DAY_OF_YEAR) - 1, "#30a14e") // the year's last day has its cell
        activity.binding.yearNext.performClick()
        shown(heatmap, dayOfYear, "#216e39")
    }

    @Test
    fun lastDayOfTheMonthWhenClocksGoForwardHasItsReading() {
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        try {
            // the last 31 March so far: that month is an hour short of 31 whole days there
            val march31 = Calendar.getInstance().apply { if (get(Calendar.MONTH) <= Calendar.MARCH) add(Calendar.YEAR, -1); set(Calendar.MONTH, Calendar.MARCH); set(Calendar.DAY_OF_MONTH, 31); set(Calendar.HOUR_OF_DAY, 12) }
            runBlocking { StatisticsService().uploadStatistics(UserUsageConfig.account!!.id, listOf(Statistic(startTime = march31.timeInMillis, endTime = march31.timeInMillis + 20 * 60_000L))) }
            val activity = Robolectric.buildActivity(StatisticsActivity::class.java).setup().get()
            // Steps back month by month until the header names March of that year.
            while (activity.binding.date.text.toString() != "${march31.get(Calendar.YEAR)}年3月") activity.binding.monthPrevious.performClick()
            // Index 30 is day 31. Its 20 minutes should give the same colour as the 20-minute day
            // in the other test.
            shown(activity.binding.statistics, 30, "#40c463")
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
