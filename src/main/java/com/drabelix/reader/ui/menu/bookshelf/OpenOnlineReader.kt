/*
 * Opens the online reader route for a book, passing its MD5, the prefix from guessPrefix and the
 * online record's type.
 */
package com.drabelix.reader.ui.menu.bookshelf

import com.alibaba.android.arouter.launcher.ARouter
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Online

suspend fun openOnlineReader(book: Book, online: Online) {
    ARouter.getInstance().build(
        "/core/reader/online"
    ).apply {
        withString("bookMD5", book.MD5)?.withString("prefix", book.guessPrefix())
            ?.withInt("type", online.type)
    }.navigation()
}
