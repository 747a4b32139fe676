package com.drabelix.reader.sync.syncBaidu.oauth

import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo

/**
 * The Baidu Netdisk login state: the token kept in UserUsageConfig.syncBaiduInfo.
 */
object SyncBaiduOAuth {

    fun isBaiduLoggedIn(): Boolean = UserUsageConfig.syncBaiduInfo != null

    fun setSyncBaiduInfo(syncBaiduInfo: SyncBaiduInfo) {
        UserUsageConfig.syncBaiduInfo = syncBaiduInfo
    }

    fun logoutBaidu() {
        UserUsageConfig.syncBaiduInfo = null
        UserUsageConfig.baiduConnected = false
    }
}
