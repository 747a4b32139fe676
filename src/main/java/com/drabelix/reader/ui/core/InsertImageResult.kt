/*
 * Reports an image import: a short toast when the file is damaged, otherwise the URI goes to the
 * activity's initBookViewerBg.
 */
package com.drabelix.reader.ui.core

import android.net.Uri
import android.widget.Toast

internal suspend fun insertImageResult(
    isDamage: Boolean,
    context: CrawlReadActivity,
    activity: CrawlReadActivity,
    uri: Uri
) {
    if (isDamage) {
        Toast.makeText(context, "图片文件导入失败", Toast.LENGTH_SHORT).show()
    } else {
        activity.initBookViewerBg(uri)
    }
}
