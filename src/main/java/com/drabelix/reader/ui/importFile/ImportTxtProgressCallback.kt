package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

/**
 * Each call adds a progress increment to the running total on the UI thread, then republishes the
 * ratio.
 */
internal inline fun importTxtProgressCallback(
        importBookViewModel: ImportBookViewModel): (Float) -> Unit = { progress ->
    ThreadUtils.runOnUiThread {
        importBookViewModel.importProgress += progress
        importBookViewModel.importState = ImportProgress(
            progress = importBookViewModel.importProgress / importBookViewModel.importTotal
        )
    }
}
