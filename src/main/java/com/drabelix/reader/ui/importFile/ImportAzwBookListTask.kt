/*
 * Imports a list of Kindle files through the view model. Each call adds to the shared books and
 * epubBooks lists; the lists are then written to the database, and success is reported on the main
 * thread.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ImportAzwBookListTask(
    private val azwList: List<ImportBook>,
    private val books: MutableList<Book>,
    private val epubBooks: MutableList<Epub>,
    private val model: ImportBookViewModel,
) {

    suspend fun run() {
        azwList.forEach {
            model.importKindleBooks(it, books, epubBooks)
        }
        if (books.isNotEmpty()) {
            BookDatabase.getDatabase().bookDao().insertBookList(books)
            // Epub rows are written only when at least one book was collected.
            if (epubBooks.isNotEmpty()) {
                BookDatabase.getDatabase().epubDao().insertEpubList(epubBooks)
            }
        }
        withContext(Dispatchers.Main) {
            model.setImportState(ImportSuccess(Book.BookType.AZW))
        }
    }
}
