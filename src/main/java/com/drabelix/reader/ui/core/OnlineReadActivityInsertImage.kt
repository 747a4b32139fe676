/*
 * Reports the outcome of importing a background image. A damaged file shows a short failure toast;
 * otherwise the image at uri becomes the book viewer background.
 */
package com.drabelix.reader.ui.core

import android.net.Uri
import android.widget.Toast

internal fun showImageInsertResult(
    isDamage: Boolean,
    context: OnlineReadActivity,
    activity: OnlineReadActivity,
    uri: Uri,
) {
    if (isDamage) {
        Toast
            .makeText(
                context,
                "图片文件导入失败",
                Toast.LENGTH_SHORT
            )
            .show()
    } else {
        activity.initBookViewerBg(uri)
    }
}
