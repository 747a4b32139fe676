/*
 * Writes values into the two old SharedPreferences files and runs both merges. It then checks that
 * the values reach Preferences and UserUsageConfig and that the old files are emptied. Finally it
 * changes the values, initializes MMKV and merges again, checking that the changes are read back
 * from the stores rather than overwritten.
 */
package com.drabelix.reader.config

import android.content.Context
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsRestartTest {

    @Test
    fun settingsSurviveRestartAndOldPreferencesMergeOnce() {
        val app = RuntimeEnvironment.getApplication()
        val oldPrefs = app.getSharedPreferences("app_config", Context.MODE_PRIVATE)
        oldPrefs.edit().putInt("local_night_mode", 2).commit()
        val oldUsage = app.getSharedPreferences("user_usage", Context.MODE_PRIVATE)
        oldUsage.edit().putFloat("speech_rate", 1.5f).commit()

        // first start of the new version: the old settings come over
        MMKV.initialize(app)
        MMKVManager.mergeUserUsageSp(app)
        MMKVManager.mergePreferencesSp(app)
        assertEquals(2, Preferences.localNightMode)
        assertEquals(1.5f, UserUsageConfig.speechRate)
        // Both old files must be empty here, so the second merge has nothing left to copy over the
        // values set below.
        assertTrue(oldPrefs.all.isEmpty() && oldUsage.all.isEmpty())

        Preferences.localNightMode = 1
        Preferences.setShowRss(false)
        UserUsageConfig.speechRate = 0.5f

        // restart: the stores are opened again from their files, and the merge finds nothing new
        MMKV.initialize(app)
        MMKVManager.mergeUserUsageSp(app)
        MMKVManager.mergePreferencesSp(app)
        val appConfig = MMKVManager.appConfigMMKV
        // The defaults -1, true and 1.0f differ from the expected values, so a key missing from
        // the store fails the check.
        assertEquals(1, appConfig.getInt("local_night_mode", -1))
        assertFalse(appConfig.decodeBool("is_show_rss", true))
        assertEquals(0.5f, MMKVManager.userUsageMMKV.decodeFloat("speech_rate", 1.0f))
    }
}
