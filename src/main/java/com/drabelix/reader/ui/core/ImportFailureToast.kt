/*
 * Shows a short toast saying that importing the image file failed.
 */
package com.drabelix.reader.ui.core

import android.widget.Toast

class ImportFailureToast(
    private val context: EpubReadActivity
) {
    fun show() {
        Toast.makeText(context, "图片文件导入失败", Toast.LENGTH_SHORT).show()
    }
}
