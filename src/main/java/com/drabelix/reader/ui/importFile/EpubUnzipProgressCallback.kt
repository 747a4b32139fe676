package com.drabelix.reader.ui.importFile

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils

internal class EpubUnzipProgressCallback(
    private val model: ImportBookViewModel,
) : Function1<Float, Unit> {

    /**
     * progress is the current file's unzipped fraction; importProgress counts the files already
     * done. The shown fraction is their sum over importTotal, updated only on the UI thread.
     */
    override fun invoke(progress: Float) {
        ThreadUtils.runOnUiThread {
            model.setImportState(ImportProgress(
                (model.importProgress + progress.coerceAtMost(1f)) / model.importTotal
            ))
        }
    }
}
