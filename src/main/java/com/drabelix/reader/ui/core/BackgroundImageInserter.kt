/*
 * Shows a short failure toast when the damage flag is set; otherwise hands the image Uri to the
 * activity as the book viewer background.
 */
package com.drabelix.reader.ui.core

import android.net.Uri
import android.widget.Toast

class BackgroundImageInserter(
    private val isDamage: Boolean,
    private val context: EpubReadActivity,
    private val activity: EpubReadActivity,
    private val uri: Uri
) {
    fun insert() {
        if (isDamage) {
            Toast.makeText(context, "图片文件导入失败", Toast.LENGTH_SHORT).show()
            return
        }
        activity.initBookViewerBg(uri)
    }
}
