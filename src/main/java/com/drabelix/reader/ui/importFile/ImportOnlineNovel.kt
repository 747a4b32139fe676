package com.drabelix.reader.ui.importFile

import com.drabelix.base.helper.OptionResult
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.http.download.FileDownload
import com.drabelix.reader.http.download.FileDownloadError
import com.drabelix.reader.http.download.FileDownloadProgress
import com.drabelix.reader.http.download.FileDownloadSuccess

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Reports the outcome through optionResult, always invoked on the main thread.
 */
internal suspend inline fun importOnlineNovel(
        online: Online,
        noinline optionResult: (OptionResult<Book>) -> Unit)
{
    // Only type 0 builds a Book from onlineBook; any type other than 0 or 1 fails with a message.
    when(online.type)
    {
        0 ->
        {
            val onlineBook = online.onlineBook
            if(onlineBook == null)
            {
                withContext(Dispatchers.Main)
                {
                    optionResult(OptionResult.Fail(message = "网页书籍未加载"))
                }
            }
            else
            {
                // The Book is built before the download but stored only after the cover arrives,
                // so a failed download leaves no Book or Online row.
                val book = Book(
                    bookMD5 = online.bookMD5,
                    bookName = onlineBook.title,
                    authorList = listOf(onlineBook.author),
                    aboutList = mutableListOf(onlineBook.describe),
                    path = online.onlineFilePath,
                    coverPath = onlineBook.cover,
                    bookType = Book.BookType.ONLINE,
                    operate = Operate(operate = OperateType.CREATE))
                // The cover extension comes from the text after the last '.' in the URL, e.g.
                // ".../x.png" gives "cover.png"; with no '.', the whole URL is used.
                FileDownload().download(
                    url = onlineBook.cover,
                    savePath = FileConfig.filesDir + online.onlineFilePath,
                    fileName = "cover.${onlineBook.cover.substringAfterLast('.')}",
                    fileDownloadState = { fileDownloadState ->
                        when (fileDownloadState)
                        {
                            is FileDownloadError ->
                            {
                                // The download callback is not a suspend function, so runBlocking
                                // supplies a coroutine and blocks until the main-thread callback
                                // returns.
                                runBlocking {
                                    withContext(Dispatchers.Main)
                                    {
                                        optionResult(OptionResult.Fail(exception = fileDownloadState.exception))
                                    }
                                }
                            }
                            is FileDownloadProgress ->
                            {
                            }
                            is FileDownloadSuccess ->
                            {
                                // The Book row is inserted before the Online row.
                                BookDatabase.database.bookDao().insertBook(book)
                                BookDatabase.database.onlineDao().insertOnline(online)
                                runBlocking {
                                    withContext(Dispatchers.Main)
                                    {
                                        optionResult(OptionResult.Success(result = book))
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
        1 ->
        {

        }
        else ->
        {
            withContext(Dispatchers.Main)
            {
                optionResult(OptionResult.Fail(message = "未知错误"))
            }
        }
    }
}
