/*
 * Turns epoch-millisecond timestamps into display strings and compares them by local calendar day.
 * It also turns counts of milliseconds or seconds into hour:minute:second text. Every formatter
 * builds a new SimpleDateFormat with the default locale on each call, so output follows the
 * device's default time zone. Duration helpers split a count using integer division and
 * remainders.
 */
package com.drabelix.reader.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * 时间工具类
 */
@Suppress("UNUSED", "unused")
object TimeUtil {

    /** 通用时间格式，年-月-日 时:分 */
    private const val COMMON_TIME_FORMAT = "yyyy-MM-dd HH:mm"

    /** 通用时间格式，年-月-日时分秒 */
    private const val COMMON_TIME_FORMAT_SECOND = "yyyy-MM-ddHHmmss"

    /** 通用时间格式，时:分 */
    private const val COMMON_TIME_FORMAT_HOUR_MINUTE = "HH:mm"

    /** 通用时间格式，年 月 日 */
    private const val COMMON_TIME_FORMAT_DAY = "yyyy%sMM%sdd"

    /** 通用时间格式，年-月-日-时-分-秒-毫秒 */
    private const val COMMON_TIME_FORMAT_MILLISECOND = "yyyy-MM-dd-HH-mm-ss-SSS"

    /** 一秒转毫秒比率 */
    private const val ONE_SECONDS_TO_MILLISECOND = 1000

    /** 一分钟转秒比率 */
    private const val ONE_MINUTE_TO_SECONDS = 60

    /** 一小时转秒比率 */
    private const val ONE_HOUR_TO_SECONDS = 60 * 60

    /** 一小时转分钟比率 */
    private const val ONE_HOUR_TO_MINUTE = 60

    /** 一天转小时比率 */
    private const val ONE_DAY_TO_HOURS = 24

    /** 一天的毫秒数 */
    private const val MILLISECONDS_PER_DAY: Int = 24 * 60 * 60 * 1000

    /**
     * 判断是否是当天时间
     */
    fun isCurrentDay(timestamp: Long): Boolean {
        // Compares the given timestamp with the current time, so the result depends on the default
        // time zone at the moment of the call.
        return isSameDay(System.currentTimeMillis(), timestamp)
    }

    /**
     * 判断是否是同一天
     */
    fun isSameDay(firstTimestamp: Long, secondTimestamp: Long): Boolean {
        // Each timestamp is shifted by the default zone's offset at that instant, so integer
        // division counts whole local days since the epoch.
        val zone = TimeZone.getDefault()
        // With a +8 h offset (28,800,000 ms), 16:00 UTC on epoch day 0 becomes 57,600,000 +
        // 28,800,000 = 86,400,000, which divides to local day 1, while 15:59 UTC stays in day 0.
        return (firstTimestamp + zone.getOffset(firstTimestamp)) / MILLISECONDS_PER_DAY ==
            (secondTimestamp + zone.getOffset(secondTimestamp)) / MILLISECONDS_PER_DAY
    }

    /**
     * 格式化时间戳
     *
     * @param timestamp 时间戳
     * @return 返回格式化时间
     */
    @Suppress("SimpleDateFormat")
    @JvmStatic
    fun format(timestamp: Long): String {
        // HH gives a 24-hour clock, so there is no AM/PM marker.
        val sdf = SimpleDateFormat(COMMON_TIME_FORMAT, Locale.getDefault())
        return sdf.format(timestamp)
    }

    @Suppress("SimpleDateFormat")
    @JvmStatic
    fun formatToDay(timestamp: Long, separator: String = "-"): String {
        // The separator fills both %s slots, so "/" yields the pattern yyyy/MM/dd; letters in the
        // separator would be read as pattern fields.
        val sdf = SimpleDateFormat(String.format(COMMON_TIME_FORMAT_DAY, separator, separator), Locale.getDefault())
        return sdf.format(timestamp)
    }

    /**
     * 格式化时间戳
     *
     * @param timestamp 时间戳
     * @return 返回格式化时间
     */
    @Suppress("SimpleDateFormat")
    @JvmStatic
    fun formatToSecond(timestamp: Long): String {
        // The date keeps its dashes, but the six time digits follow the day directly with no
        // separator.
        val sdf = SimpleDateFormat(COMMON_TIME_FORMAT_SECOND, Locale.getDefault())
        return sdf.format(timestamp)
    }

    @Suppress("SimpleDateFormat")
    @JvmStatic
    fun formatToHourMinute(timestamp: Long): String {
        val sdf = SimpleDateFormat(COMMON_TIME_FORMAT_HOUR_MINUTE, Locale.getDefault())
        return sdf.format(timestamp)
    }

    /**
     * 格式化时间戳
     *
     * @param timestamp 时间戳
     * @return 返回带毫秒的时间格式
     */
    @Suppress("SimpleDateFormat")
    @JvmStatic
    fun formatToMillisecond(timestamp: Long): String {
        val sdf = SimpleDateFormat(COMMON_TIME_FORMAT_MILLISECOND, Locale.getDefault())
        return sdf.format(timestamp)
    }

    /**
     * 根据毫秒获取时长
     *
     * @param millisecond 毫秒
     * @return 时间长度，格式：时:分:秒
     */
    fun getDurationByMillisecond(millisecond: Int): String {
        // Integer division drops the sub-second remainder, so 1999 ms becomes 1 second.
        val seconds = millisecond / ONE_SECONDS_TO_MILLISECOND
        return getDurationBySeconds(seconds)
    }

    /**
     * 根据秒数获取时长
     *
     * @param seconds 秒
     * @return 时间长度，格式：时:分:秒
     */
    fun getDurationBySeconds(seconds: Int): String {
        // For 3725 s: hour = 1, minute = (3725 % 3600) / 60 = 2, second = 3725 % 60 = 5, giving
        // "01:02:05"; %02d only sets a minimum width, so 100 hours prints as "100".
        val hour = seconds / ONE_HOUR_TO_SECONDS
        val minute = (seconds % ONE_HOUR_TO_SECONDS) / ONE_MINUTE_TO_SECONDS
        val second = seconds % ONE_MINUTE_TO_SECONDS

        val hourDuration = String.format("%02d", hour)
        val minuteDuration = String.format("%02d", minute)
        val secondDuration = String.format("%02d", second)
        return "$hourDuration:$minuteDuration:$secondDuration"
    }
}
