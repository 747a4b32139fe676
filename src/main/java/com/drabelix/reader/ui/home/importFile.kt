/*
 * Imports one book file from a path. A null path shows an error toast. Otherwise it shows a
 * progress toast and passes the resolved file to the view model, unchecked and not yet imported.
 */
package com.drabelix.reader.ui.home

import android.widget.Toast
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.util.FileUtils

internal suspend fun importFile(
    path: String?,
    context: MainActivity,
    activity: MainActivity
) {
    // The elvis result is discarded and serves only to show the toast when path is null.
    path
        ?: Toast.makeText(context, "获取文件路径失败", Toast.LENGTH_SHORT).show()
    path?.let {
        Toast.makeText(context, "后台导入中，请勿退出应用", Toast.LENGTH_SHORT).show()
        val file = FileUtils().getBookFileByPath(it)
        val importBook = ImportBook(file, checked = false, isImported = false)
        activity
            .importBookViewModel
            .importBook(activity, importBook)
    }
}
