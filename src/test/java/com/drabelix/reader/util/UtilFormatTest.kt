/*
 * Runs the MD5 helper on a temporary file holding a fixed sentence, and runs the size and time
 * formatters on fixed inputs against exact expected strings.
 */
package com.drabelix.reader.util

import java.io.File
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class UtilFormatTest {

    @Test
    fun md5OfFile() {
        val file = File.createTempFile("md5", ".txt")
        try {
            file.writeText("The quick brown fox jumps over the lazy dog")
            assertEquals("9e107d9d372bb6826bd81d3542a419d6", Md5Utils.getMd5String(file))
        } finally {
            file.delete()
        }
    }

    @Test
    fun sizeAndTimeFormats() {
        val locale = Locale.getDefault()
        val zone = TimeZone.getDefault()
        // The expected strings depend on the default locale and time zone, so both are pinned to
        // US and UTC here and restored in finally, which keeps other tests on their own defaults.
        Locale.setDefault(Locale.US)
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            assertEquals("0 B", SizeConverterUtils.trimConvert(0))
            // 1536 / 1024 = 1.5, so one decimal place is expected.
            assertEquals("1.5 KB", SizeConverterUtils.trimConvert(1536))
            assertEquals("3.0 MB", SizeConverterUtils.trimConvert(3L * 1024 * 1024))

            val t = 1_700_000_000_123L // 2023-11-14 22:13:20.123 UTC
            assertEquals("2023-11-14 22:13", TimeUtil.format(t))
            assertEquals("2023/11/14", TimeUtil.formatToDay(t, "/"))
            assertEquals("2023-11-14-22-13-20-123", TimeUtil.formatToMillisecond(t))
            // 3725 s is 1 h, 2 min and 5 s.
            assertEquals("01:02:05", TimeUtil.getDurationBySeconds(3725))
            // 1999 ms must give 1 s, so the test expects the milliseconds to be truncated, not
            // rounded.
            assertEquals("00:00:01", TimeUtil.getDurationByMillisecond(1999))
        } finally {
            Locale.setDefault(locale)
            TimeZone.setDefault(zone)
        }
    }
}
