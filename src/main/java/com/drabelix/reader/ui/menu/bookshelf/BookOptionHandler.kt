/*
 * Handles a choice from the book option popup. Each choice first dismisses the window and stores
 * the book on the fragment, then runs one action. Cover change and tag editing are passed to the
 * fragment's album and a tag dialog. Deletion runs only when sync is idle, complete or failed.
 * Book info and export run on the IO dispatcher in the fragment's lifecycle scope, and both skip
 * books with no path.
 */
package com.drabelix.reader.ui.menu.bookshelf

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.drabelix.base.ktx.safeShow
import com.drabelix.base.utils.Zip4jUtils
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.parser.epub.MyEpubReader
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncNone
import com.drabelix.reader.ui.common.CommonHelper
import com.drabelix.reader.ui.menu.bookshelf.dialog.BookInfoDialog
import com.drabelix.reader.ui.menu.bookshelf.dialog.BookTagDialog
import com.drabelix.reader.ui.menu.bookshelf.enumType.BookOption
import com.drabelix.reader.ui.menu.bookshelf.window.BookOptionWindow
import com.drabelix.reader.util.MimeUtils
import com.drabelix.reader.util.Share
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Description: 功能处理
 */
internal class BookOptionHandler(
    private val window: BookOptionWindow,
    private val fragment: BookshelfFragment,
    private val book: Book,
    private val context: Context
) : (BookOption) -> Unit {

    override fun invoke(it: BookOption) {
        window.dismiss()
        // This is set before the branch is chosen, so the fragment holds the chosen book for every
        // option.
        fragment.optionBook = book

        when (it) {
            /**
             * 功能：更换封面
             * 开启相册
             */
            BookOption.CHANGE_COVER -> {
                fragment.openAlbum()
            }

            /**
             * 功能：编辑标签
             * 启动标签编辑器
             */
            BookOption.EDIT_TAG -> {
                // The dialog receives a mutable copy of the view model's tags, and its callback
                // reloads the whole bookshelf list.
                fragment.bookTagDialog = BookTagDialog(
                    book,
                    fragment.bookshelfViewModel.tags.toMutableList()
                ) {
                    fragment.refreshBookList()
                }
                // The dialog is kept on the fragment and then shown through the fragment's parent
                // fragment manager.
                fragment.bookTagDialog?.let { it.safeShow(fragment.parentFragmentManager, "BookTagDialog") }
            }

            /**
             * 功能：删除书籍功能
             * 同步中则不删
             */
            BookOption.DELETE -> {
                // Any other sync state, such as a sync in progress, shows a toast and leaves the
                // book in place.
                when (fragment.syncViewModel.syncState.value) {
                    is SyncNone, is SyncComplete, is SyncFail -> {
                        fragment.bookshelfViewModel.deleteBookByMD5(book.MD5)
                    }
                    else -> Toast.makeText(context, "正在同步中，请稍后删除文件", Toast.LENGTH_SHORT).show()
                }
            }

            /**
             * 功能：书籍详情页展示
             * 在IO线程中加载书籍详细信息，并在主线程中显示书籍信息弹窗
             * 书籍路径为空则不显示
             */
            BookOption.BOOK_INFO -> {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    // A null path ends the coroutine quietly, so no dialog appears.
                    val path = book.path ?: return@launch
                    // The stored path is relative and is appended directly to filesDir, with no
                    // separator added here.
                    val epubBook = MyEpubReader.getBook(
                        FileConfig.filesDir + path,
                        CommonHelper.lazyLoadedTypes
                    )
                    // The dialog is built and shown on Main. Its callback refreshes only this
                    // book's adapter item, found by MD5.
                    withContext(Dispatchers.Main) {
                        fragment.bookInfoDialog = BookInfoDialog(book, epubBook) {
                            fragment.bookshelfAdapter?.updateBookByMD5(book.MD5)
                        }
                        fragment.bookInfoDialog?.let { it.safeShow(fragment.parentFragmentManager, BookInfoDialog.TAG) }
                    }
                }
            }

            /**
             * 功能：分享功能
             * 将书籍打包为epub文件后调用分享
             */
            BookOption.EXPORT_BOOK -> {
                fragment.lifecycleScope.launch(Dispatchers.IO) {
                    val path = book.path ?: return@launch
                    val file = File(FileConfig.filesDir + path)
                    // The output name comes from the book title inside the share cache directory.
                    // An older file with that name is removed first, so the zip starts from an
                    // empty target.
                    val shareFile = File(FileConfig.cacheShare + "${book.title}.epub")
                    if (shareFile.exists()) {
                        shareFile.delete()
                    }
                    // The book's stored file or directory is packed into the .epub archive.
                    Zip4jUtils.zip(file, shareFile)
                    shareFile.renameTo(shareFile)
                    // The archive is shared with the EPUB MIME type, called from this IO
                    // coroutine.
                    Share.share(context, shareFile.path, MimeUtils.MimeType.EPUB)
                }
            }

            else -> {}
        }
    }
}
