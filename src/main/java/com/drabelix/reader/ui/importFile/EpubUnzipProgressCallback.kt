package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

internal class EpubUnzipProgressCallback(
    private val model: ImportBookViewModel,
) : Function1<Float, Unit> {

    /**
     * Progress is accumulated across all files. The shown fraction is the running sum over
     * importTotal, updated only on the UI thread.
     */
    override fun invoke(progress: Float) {
        ThreadUtils.runOnUiThread {
            model.importProgress += progress
            model.importState = ImportProgress(
                model.importProgress / model.importTotal
            )
        }
    }
}
