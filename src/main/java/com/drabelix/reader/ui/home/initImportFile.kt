/*
 * Imports a book from a path. Files whose type cannot be recognised are rejected with a toast.
 * Other files go to the import view model as an unchecked, not yet imported entry.
 */
package com.drabelix.reader.ui.home

import android.widget.Toast
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.util.FileUtils

internal suspend fun initImportFile(
    path: String,
    context: MainActivity,
    activity: MainActivity
) {
    val book = FileUtils().getBookFileByPath(path)
    // A null bookType means the format is unsupported, and the function returns before anything is
    // imported.
    if (book.bookType == null) {
        Toast.makeText(context, "不支持此格式文件", Toast.LENGTH_SHORT).show()
        return
    }

    val importBook = ImportBook(bookFile = book, checked = false, isImported = false)
    activity
        .importBookViewModel
        .importBook(context, importBook)
}
