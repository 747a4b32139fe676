package com.drabelix.reader.ui.importFile

import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.http.download.FileDownload
import com.drabelix.reader.util.StringUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Reports the outcome through optionResult, always invoked on the main thread.
 */
internal suspend inline fun importOnlineNovel(
        online: Online,
        chapterIndex: Int,
        noinline optionResult: (OptionResult<Book>) -> Unit)
{
    // Only type 0 builds a Book from onlineBook; any type other than 0 or 1 fails with a message.
    when(online.type)
    {
        Online.TYPE_NOVEL ->
        {
            val onlineBook = online.onlineBook
            if(onlineBook == null)
            {
                withContext(Dispatchers.Main)
                {
                    optionResult(OptionError(message = "网页书籍未加载"))
                }
            }
            else
            {
                // The Book is built before the download and stored by the download callback. It
                // opens at the chapter being read when it was added.
                val book = Book(
                    MD5 = online.bookMD5,
                    title = onlineBook.title,
                    author = listOf(onlineBook.author),
                    description = mutableListOf(onlineBook.describe),
                    progression = mutableListOf(chapterIndex, 0, 0),
                    path = online.onlineFilePath,
                    cover = onlineBook.cover,
                    bookType = Book.BookType.ONLINE,
                    editable = false,
                    operate = Operate(type = OperateType.CREATE))
                // The cover extension comes from the text after the last '.' in the URL's file
                // name, e.g. ".../x.png" gives "cover.png"; with no '.' in it, the whole name is used.
                FileDownload().download(
                    url = onlineBook.cover,
                    localDirPath = FileConfig.filesDir + online.onlineFilePath,
                    filename = "cover.${StringUtils.getFileNameByUrl(onlineBook.cover).substringAfterLast('.')}",
                    getDownloadState = ImportOnlineNovelDownloadCallback(book, online, optionResult)
                )
            }
        }
        Online.TYPE_COMIC ->
        {

        }
        else ->
        {
            withContext(Dispatchers.Main)
            {
                optionResult(OptionError(message = "未知错误"))
            }
        }
    }
}
