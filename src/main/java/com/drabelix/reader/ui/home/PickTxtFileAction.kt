/*
 * Opens the activity's document picker, limited to the MIME type that MimeUtils defines as TXT.
 */
package com.drabelix.reader.ui.home

import com.drabelix.reader.util.MimeUtils

class PickTxtFileAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.getDocument.launch(arrayOf(MimeUtils.MimeType.TXT.mime))
    }
}
