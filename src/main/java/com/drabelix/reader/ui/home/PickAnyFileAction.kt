/*
 * Opens the activity's document picker for files of any MIME type.
 */
package com.drabelix.reader.ui.home

class PickAnyFileAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.getDocument.launch(arrayOf("*/*"))
    }
}
