/*
 * Defines the book actions offered on the bookshelf, each tied to a string resource for its label,
 * and picks which of them apply to a given book by its type.
 */
package com.drabelix.reader.ui.menu.bookshelf.enumType

import com.drabelix.reader.R
import com.drabelix.reader.db.model.Book

import timber.log.Timber

enum class BookOption(val resId: Int) {
    BOOK_INFO(R.string.book_info),
    DELETE(R.string.delete_book),
    CHANGE_COVER(R.string.change_cover),
    EXPORT_BOOK(R.string.export_book),
    EDIT_TAG(R.string.edit_tag)
    ;
    companion object {
        /**
         * EPUB, TXT, AZW, MOBI and AZW3 get all five options, in this order rather than
         * declaration order. PDF, MD, ONLINE and CRAWL get only three, without BOOK_INFO and
         * EXPORT_BOOK. Any other type logs an error and returns an empty array, so the caller
         * receives no options at all.
         */
        fun getToolTypeByBookType(book: Book): Array<BookOption> {
            return when (book.bookType) {
                Book.BookType.EPUB, Book.BookType.TXT ->
                    arrayOf(BOOK_INFO, CHANGE_COVER, DELETE, EDIT_TAG, EXPORT_BOOK)

                Book.BookType.AZW, Book.BookType.MOBI, Book.BookType.AZW3 ->
                    arrayOf(BOOK_INFO, CHANGE_COVER, DELETE, EDIT_TAG, EXPORT_BOOK)

                Book.BookType.PDF -> arrayOf(CHANGE_COVER, DELETE, EDIT_TAG)
                Book.BookType.MD -> arrayOf(CHANGE_COVER, DELETE, EDIT_TAG)
                Book.BookType.ONLINE -> arrayOf(CHANGE_COVER, DELETE, EDIT_TAG)
                Book.BookType.CRAWL -> arrayOf(CHANGE_COVER, DELETE, EDIT_TAG)
                else -> emptyArray<BookOption>().also { Timber.e("无法获取书籍类型:${book.bookType}") }
            }
        }
    }
}
