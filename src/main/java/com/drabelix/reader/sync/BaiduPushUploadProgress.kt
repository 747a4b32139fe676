/*
 * Turns one FileSync upload's percentage into the fraction expected by the (FileSync, Double)
 * callback, so 45.0 becomes 0.45, and logs each update.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import timber.log.Timber

internal class BaiduPushUploadProgress(
    val progressCallback: ((FileSync, Double) -> Unit)?,
    val fileSync: FileSync
) : (Double) -> Unit {
    // Upload progress arrives as a percentage
    override fun invoke(progress: Double) {
        progressCallback?.let { it(fileSync, progress / 100) }
        Timber.d("pushFile progress: filePath=${fileSync.filePath} progress = ${progress / 100}")
    }

}
