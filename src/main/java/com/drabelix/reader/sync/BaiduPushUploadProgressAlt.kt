/*
 * Converts percentage upload progress for one fixed FileSync into a fraction for the shared
 * callback; 100.0 becomes 1.0, and with a null callback it only logs.
 */
package com.drabelix.reader.sync

import com.drabelix.reader.db.model.FileSync
import timber.log.Timber

internal class BaiduPushUploadProgressAlt(
    val progressCallback: ((FileSync, Double) -> Unit)?,
    val fileSync: FileSync
) : (Double) -> Unit {
    override fun invoke(progress: Double) {
        progressCallback?.let { it(fileSync, progress / 100) }
        Timber.d("pushFile progress: filePath=${fileSync.filePath} progress = ${progress / 100}")
    }
}
