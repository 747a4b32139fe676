/*
 * Holds the current sync type as LiveData, seeded from UserUsageConfig.syncType on creation and
 * changed only through switchCurrentSyncType.
 */
package com.drabelix.reader.ui.menu.setting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drabelix.reader.config.UserUsageConfig

class SettingViewModel : ViewModel() {
    private val _currentSyncType = MutableLiveData(UserUsageConfig.syncType)
    val currentSyncType: LiveData<Int>
        get() = _currentSyncType

    fun switchCurrentSyncType(syncType: Int) {
        // Assigning value is LiveData's setValue, which must run on the main thread.
        _currentSyncType.value = syncType
    }
}
