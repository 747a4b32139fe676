package com.drabelix.reader.config

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * The two MMKV stores of the app: [appConfigMMKV] behind Preferences and [userUsageMMKV] behind
 * UserUsageConfig. Older versions kept these settings in SharedPreferences of the same names; the
 * merge functions copy them in once, on start, after MMKV.initialize.
 */
object MMKVManager {

    private const val APP_CONFIG = "app_config"

    private const val USER_USAGE = "user_usage"

    val appConfigMMKV: MMKV
        get() = MMKV.mmkvWithID(APP_CONFIG)

    val userUsageMMKV: MMKV
        get() = MMKV.mmkvWithID(USER_USAGE)

    fun mergeUserUsageSp(context: Context) {
        mergeSp(context, USER_USAGE, userUsageMMKV)
    }

    fun mergePreferencesSp(context: Context) {
        mergeSp(context, APP_CONFIG, appConfigMMKV)
    }

    /**
     * The old file is emptied once copied, so a later start does not overwrite newer values.
     */
    private fun mergeSp(context: Context, name: String, mmkv: MMKV) {
        val sp = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        if (sp.all.isEmpty()) return
        mmkv.importFromSharedPreferences(sp)
        sp.edit().clear().commit()
    }
}
