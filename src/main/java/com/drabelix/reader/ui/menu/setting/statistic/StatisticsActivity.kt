/*
 * Shows the reading minutes for each day of a month or a year as a heatmap. mode, year and month
 * are the state that every button changes before it calls refresh. refresh updates the header,
 * works out where the period starts and ends and how many days it has, and fetches the account's
 * records off the main thread. Back on the main thread, it adds each record's whole minutes to the
 * slot for its day. Only the newest request can draw.
 */
package com.drabelix.reader.ui.menu.setting.statistic

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.drabelix.reader.component.activity.BaseActivity
import com.drabelix.reader.component.view.chart.HeatmapViewMode
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ActivityStatisticsBinding
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.StatisticsService
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reading statistics of the signed-in account ("Reading statistics" in Settings): the minutes read
 * on each day of a month or of a year, from the server, as a heatmap; the arrows move back and
 * forward a month or a year.
 */
@Route(path = "/setting/statistic/manage")
class StatisticsActivity : BaseActivity() {
    lateinit var binding: ActivityStatisticsBinding

    private val statisticsService = StatisticsService()
    /**
     * Decides whether refresh fetches and lays out a month or a year.
     */
    private var mode = HeatmapViewMode.MONTH
    private var year = Calendar.getInstance().get(Calendar.YEAR)
    // 1-based, as HeatmapView.setViewMode takes it
    private var month = Calendar.getInstance().get(Calendar.MONTH) + 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatisticsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.month.setOnClickListener { mode = HeatmapViewMode.MONTH; refresh() }
        binding.year.setOnClickListener { mode = HeatmapViewMode.YEAR; refresh() }
        binding.monthPrevious.setOnClickListener { moveMonth(-1) }
        binding.monthNext.setOnClickListener { moveMonth(1) }
        // The year arrows stay visible in month mode and then move the same month by a year.
        binding.yearPrevious.setOnClickListener { year--; refresh() }
        binding.yearNext.setOnClickListener { year++; refresh() }
        refresh()
    }

    private fun moveMonth(step: Int) {
        month += step
        // The month wraps across year ends; for example, January minus one gives December of the
        // previous year.
        if (month < 1) { month = 12; year-- }
        if (month > 12) { month = 1; year++ }
        refresh()
    }

    private fun refresh() {
        val isMonth = mode == HeatmapViewMode.MONTH
        binding.month.isSelected = isMonth
        binding.year.isSelected = !isMonth
        binding.monthPrevious.visibility = if (isMonth) View.VISIBLE else View.GONE
        binding.monthNext.visibility = if (isMonth) View.VISIBLE else View.GONE
        binding.date.text = if (isMonth) "${year}年${month}月" else "${year}年"
        // Without a signed-in account, only the header changes.
        val accountId = UserUsageConfig.account?.id ?: return
        // Days of the shown month or year, from its first midnight to the next period's.
        val start = Calendar.getInstance().apply { clear(); set(year, if (isMonth) month - 1 else 0, 1) }
        // start was cleared to midnight on the 1st, and Calendar months count from 0, hence month
        // - 1; end is the 1st of the next month or year.
        val end = (start.clone() as Calendar).apply { add(if (isMonth) Calendar.MONTH else Calendar.YEAR, 1) }
        // For example, a March that contains a one-hour daylight-saving change: end - start is 31
        // days minus an hour, the offset adds the hour back, and the result is 31.
        val days = ((end.timeInMillis - start.timeInMillis + offset(end, start)) / DAY).toInt()
        val shownMode = mode
        val shownYear = year
        val shownMonth = month
        lifecycleScope.launch(Dispatchers.IO) {
            // Subtracting 1 keeps the query inside the period, so it stops before the next
            // period's first millisecond.
            val result = statisticsService.getStatisticsByTimeRange(accountId, start.timeInMillis, end.timeInMillis - 1)
            withContext(Dispatchers.Main) {
                // A later move has asked for another period; its own answer draws it.
                if (shownMode != mode || shownYear != year || shownMonth != month) return@withContext
                when (result) {
                    is RequestSuccess -> {
                        // There is one zeroed slot per day, so days without records show 0.
                        val minutes = LongArray(days)
                        result.data?.forEach {
                            val day = Calendar.getInstance().apply { timeInMillis = it.startTime }
                            // A record at noon on the 3rd is 2.5 days after start, and integer
                            // division makes that slot 2.
                            val index = ((day.timeInMillis - start.timeInMillis + offset(day, start)) / DAY).toInt()
                            // Records outside the period are skipped; each duration is cut to
                            // whole minutes before it is added, so 150000 ms adds 2.
                            if (index in 0 until days) minutes[index] += it.duration / 60_000
                        }
                        // The view is given the period before the data; the check above has
                        // confirmed these fields still match the request.
                        binding.statistics.setViewMode(mode, year, month)
                        binding.statistics.setData(minutes.toList())
                    }
                    is RequestError -> Toast.makeText(this@StatisticsActivity, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** Daylight-saving shifts between the period's start and the day, so days stay whole. */
    private fun offset(day: Calendar, start: Calendar): Long =
        (day.get(Calendar.DST_OFFSET) - start.get(Calendar.DST_OFFSET)).toLong()

    private companion object {
        // Milliseconds in a 24-hour day: 86400000.
        const val DAY = 24 * 60 * 60 * 1000L
    }
}
