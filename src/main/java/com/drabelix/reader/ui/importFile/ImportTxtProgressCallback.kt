package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

/**
 * Each call publishes the finished books plus the current book's unzipped fraction, over the total,
 * on the UI thread.
 */
internal inline fun importTxtProgressCallback(
        importBookViewModel: ImportBookViewModel): (Float) -> Unit = { progress ->
    ThreadUtils.runOnUiThread {
        importBookViewModel.setImportState(ImportProgress(
            progress = (importBookViewModel.importProgress + progress.coerceAtMost(1f)) / importBookViewModel.importTotal
        ))
    }
}
