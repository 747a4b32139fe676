/*
 * Holds an audio record for a piece of text; its download URL and its expiry time are recomputed
 * on every read, from the storage base setting and from the creation time.
 */
package com.drabelix.reader.db.model

import com.drabelix.reader.config.Preferences
import kotlin.time.Duration.Companion.days

data class Audio(
    val fileMd5: String,
    val textMd5: String,
    val text: String,
    val model: String,
    val voice: String,
    val speed: Double,
    val path: String,
    var accountId: String,
    val createTime: Long = System.currentTimeMillis()
) {

    val downloadUrl: String
        get() {
            return Preferences.serverStorageUrl + "/" + path
        }

    val expireTime: Long
        get() {
            return createTime + DEFAULT_SAVE_DURATION
        }

    companion object {
        /**
         * Shared and mutable, so a change here moves expireTime for every record; the default of 3
         * days is 259,200,000 ms added to createTime.
         */
        var DEFAULT_SAVE_DURATION: Long = 3.days.inWholeMilliseconds
    }
}
