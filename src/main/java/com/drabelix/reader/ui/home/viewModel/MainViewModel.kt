/*
 * Holds the home screen's selected navigation menu as LiveData, starting at NavBooks, and uploads
 * locally stored usage statistics on the IO dispatcher within the ViewModel's scope.
 */
package com.drabelix.reader.ui.home.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.StatisticsService
import com.drabelix.reader.ui.home.enumType.NavMenu

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {

    private val _currentNavMenu = MutableLiveData(NavMenu.NavBooks)
    val currentNavMenu: LiveData<NavMenu> = _currentNavMenu

    fun setCurrentNavManu(navMenu: NavMenu) {
        _currentNavMenu.value = navMenu
    }

    /**
     * 批量上传使用情况
     */
    fun uploadStatistics() {
        // Without a logged-in account id nothing is launched, and the stored statistics stay
        // untouched.
        UserUsageConfig.account?.id?.let { accountID ->
            viewModelScope.launch(Dispatchers.IO) {
                val statisticsService = StatisticsService()
                val statisticDao = BookDatabase.getDatabase().statisticDao()
                // Records are sent in batches of ten, so 25 stored rows mean three requests of 10,
                // 10 and 5.
                statisticDao.getStatisticList()
                    .chunked(10)
                    .forEach {
                        val requestResult = statisticsService.uploadStatistics(accountID, it)
                        // A batch is deleted locally only after the server answers with success
                        // and data true; any other result leaves it stored.
                        if (requestResult is RequestSuccess && requestResult.data == true) {
                            statisticDao.deleteStatisticList(it)
                        }
                    }
            }
        }
    }
}
