/*
 * Loads the online record for the book's MD5 on the caller's dispatcher, then opens the online
 * reader on Main.
 */
package com.drabelix.reader.ui.menu.bookshelf

import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description: 在线书库
 */
internal class OnlineBookLoader(private val book: Book) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val onlineBook = BookDatabase.database.onlineDao().getOnlineByMD5(book.MD5)
        // If no record matches, nothing is opened.
        withContext(Dispatchers.Main) { onlineBook?.let { openOnlineReader(book, it) } }
    }
}
