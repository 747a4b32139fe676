/*
 * Keeps the bookshelf's book list and the selected tag as LiveData, and turns deleting a book into
 * soft deletes that sync can pick up. initBookList reads every book row on the IO dispatcher,
 * drops rows whose operate type is DELETE, and posts the rest in reverse order. Deleting a book
 * chooses a routine by its bookType. Each routine removes the book's files, marks the matching
 * file-sync and book rows with a DELETE operate, then marks the format-specific record the same
 * way. The shown list shrinks at once, without waiting for that database work.
 */
package com.drabelix.reader.ui.menu.bookshelf.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BookshelfViewModel : ViewModel() {

    /**
     * Written from IO coroutines with postValue, so bookList.value can still hold the old list
     * right after a call returns.
     */
    private val _bookList = MutableLiveData<List<Book>>()
    val bookList: LiveData<List<Book>> = _bookList

    /**
     * A null value means no tag is selected, which is the starting state.
     */
    private val _currentTag = MutableLiveData<String?>(null)
    val currentTag: LiveData<String?> = _currentTag
    /**
     * Uses setValue, so callers must be on the main thread.
     */
    fun switchCurrentTag(tag: String?) {
        _currentTag.value = tag
    }
    val tags: List<String>
        get() {
            // Each tag once; books with a null tag add nothing. The result is empty
            // before the first load.
            return bookList.value?.flatMap { it.tag ?: emptyList() }?.distinct() ?: emptyList()
        }

    fun deleteBookByMD5(bookMD5: String) {
        // If several entries share the MD5, the one nearest the end of the list decides the type.
        // If none matches, book is null and the when falls to its else branch, so nothing in
        // storage is touched.
        val book = bookList.value?.lastOrNull { it.MD5 == bookMD5 }
        viewModelScope.launch(Dispatchers.IO) {
            when (book?.bookType) {
                Book.BookType.EPUB, Book.BookType.MOBI, Book.BookType.AZW, Book.BookType.AZW3, Book.BookType.TXT -> deleteEpubFile(bookMD5, book)
                Book.BookType.PDF -> deletePdfFile(bookMD5, book)
                Book.BookType.MD -> deleteMdFile(bookMD5, book)
                Book.BookType.ONLINE -> deleteOnlineFile(bookMD5, book)
                Book.BookType.CRAWL -> deleteCrawlFile(bookMD5, book)
                else -> {}
            }
        }
        // Runs straight after launch, while the file and database work may still be in progress.
        // Every entry with this MD5 is dropped from the shown list.
        _bookList.postValue(bookList.value?.filter { it.MD5 != bookMD5 })
    }

    suspend fun deleteEpubFile(
        bookMD5: String,
        book: Book?
    ) {
        // Files and the shared book row are handled first, so the early return below only skips
        // the EPUB-specific record. MOBI, AZW, AZW3 and TXT books also come through here.
        deleteFile(bookMD5, book)
        val epub = BookDatabase.database.epubDao().getEpubByMD5(bookMD5) ?: return
        epub.operate = Operate(type = OperateType.DELETE)
        // The record is written back carrying the DELETE operate rather than removed.
        BookDatabase.database.epubDao().insertEpubList(listOf(epub))
    }

    suspend fun deletePdfFile(
        bookMD5: String,
        book: Book?
    ) {
        deleteFile(bookMD5, book)
        val pdf = BookDatabase.database.pdfDao().getPdfByMD5(bookMD5) ?: return
        pdf.operate = Operate(type = OperateType.DELETE)
        BookDatabase.database.pdfDao().insertPdfList(listOf(pdf))
    }

    suspend fun deleteMdFile(
        bookMD5: String,
        book: Book?
    ) {
        deleteFile(bookMD5, book)
        val md = BookDatabase.database.mdDao().getMdByMD5(bookMD5) ?: return
        md.operate = Operate(type = OperateType.DELETE)
        BookDatabase.database.mdDao().insertMdList(listOf(md))
    }

    suspend fun deleteOnlineFile(
        bookMD5: String,
        book: Book?
    ) {
        deleteFile(bookMD5, book)
        val online = BookDatabase.database.onlineDao().getOnlineByMD5(bookMD5) ?: return
        online.operate = Operate(type = OperateType.DELETE)
        BookDatabase.database.onlineDao().insertOnlineList(listOf(online))
    }

    suspend fun deleteCrawlFile(
        bookMD5: String,
        book: Book?
    ) {
        deleteFile(bookMD5, book)
        val crawl = BookDatabase.database.crawlBookDao().getCrawlBookByUrl(bookMD5) ?: return
        crawl.operate = Operate(type = OperateType.DELETE)
        BookDatabase.database.crawlBookDao().insertCrawlBookList(listOf(crawl))
    }

    // Removes the unpacked book directory and marks the related records as deleted for sync
    private suspend fun deleteFile(
        bookMD5: String,
        book: Book?,
    ) {
        // With a null path, no file or sync entry is touched; only the book row is marked.
        book?.path?.let { path ->
            // Online and crawled books keep their files in the folder of their path, not under their id.
            val bookFile = File(if (book.bookType == Book.BookType.ONLINE || book.bookType == Book.BookType.CRAWL) FileConfig.filesDir + path else Book.BookType.getDirPathByBookType(book.bookType) + bookMD5)
            // The Boolean result is ignored, so sync marking goes on even if some files could not
            // be removed.
            bookFile.deleteRecursively()
            // Passes the parent folder: "online/a/b" gives "online/a". A path with no '/' is
            // passed whole.
            updateFileSyncByDirectory(path.substringBeforeLast('/'))
        }
        updateBookByMD5(bookMD5)
    }

    private suspend fun updateFileSyncByDirectory(directory: String) {
        // Loads every file-sync row and filters them in memory.
        val fileSyncList = BookDatabase.database.fileSyncDao().getFileSyncList()
        // Only the entry with exactly this path, or entries inside it, are marked.
        val filteredList = fileSyncList.filter { it.filePath == directory || it.filePath.startsWith(directory.trimEnd('/') + "/") }
        filteredList.forEach { it.operate = Operate(type = OperateType.DELETE) }
        BookDatabase.database.fileSyncDao().insertFileSyncList(filteredList)
    }

    private suspend fun updateBookByMD5(bookMD5: String) {
        // If no row exists, nothing is marked.
        val book = BookDatabase.database.bookDao().getBookByMD5(bookMD5) ?: return
        book.operate = Operate(type = OperateType.DELETE)
        BookDatabase.database.bookDao().insertBookList(listOf(book))
    }

    fun changeBookEditable(book: Book, enableEdit: Boolean) {
        // Changes the caller's object in place, so the current list shows the flag before the
        // write happens.
        book.editable = enableEdit
        viewModelScope.launch(Dispatchers.IO) {
            BookDatabase.database.bookDao().insertBook(book)
            // Reloads after the write so the shelf reflects the stored state; initBookList starts
            // its own coroutine.
            initBookList()
        }
    }

    fun initBookList() {
        viewModelScope.launch(Dispatchers.IO) {
            val books = BookDatabase.database.bookDao().getBookList().filter {
                it.operate.type != OperateType.DELETE
            }

            // Reversed, so the last row returned by getBookList is shown first.
            _bookList.postValue(books.reversed())
        }
    }

    val undeletedBookList: List<Book>
        get() {
            // Empty before the first load.
            val items = bookList.value ?: emptyList()
            return items.filter { it.operate.type != OperateType.DELETE }
        }
}
