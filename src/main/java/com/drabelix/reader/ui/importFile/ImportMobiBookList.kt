/*
 * Imports each file in the list through importKindleBooks, which fills the caller's Book and Epub
 * lists, then batch-inserts them and reports a MOBI ImportSuccess on the main dispatcher.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ImportBookViewModel.importMobiBookList(
    mobiList: List<ImportBook>,
    books: MutableList<Book>,
    epubBooks: MutableList<Epub>
) {
    mobiList.forEach {
        importKindleBooks(it, books, epubBooks)
    }

    // Epub rows are written only after a non-empty Book batch.
    if (books.isNotEmpty()) {
        BookDatabase.getDatabase().bookDao().insertBookList(books)
        if (epubBooks.isNotEmpty()) {
            BookDatabase.getDatabase().epubDao().insertEpubList(epubBooks)
        }
    }
    withContext(Dispatchers.Main) {
        setImportState(ImportSuccess(bookType = Book.BookType.MOBI))
    }
}
