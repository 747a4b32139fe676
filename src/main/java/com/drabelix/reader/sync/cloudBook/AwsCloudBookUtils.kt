/*
 * Downloads each synced table as a JSON object from the cloud store, parses it into a typed list
 * and bundles all eight lists into one CloudBook tagged as coming from AWS S3. getCloudBook
 * fetches the lists one after another through getListByCloudJson, which reads the object stream to
 * text and hands it to DataBaseSyncUtils for parsing. An error during any fetch discards the lists
 * already read.
 */
package com.drabelix.reader.sync.cloudBook

import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.sync.AwsUtils
import com.drabelix.reader.sync.syncBase.DataBaseSyncUtils
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncSuccess
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.ui.menu.storage.cloud.model.CloudBook
import java.io.BufferedReader
import java.io.InputStreamReader

class AwsCloudBookUtils : AwsUtils() {

    /**
     * Downloads the given JSON file from the cloud and parses it into a list of [T].
     * A missing object or an unparsable body yields an empty list.
     */
    @Throws(Exception::class)
    private suspend inline fun <reified T> getListByCloudJson(jsonFileString: String): List<T> {
        // A SyncSuccess whose data is null falls through the safe calls to an empty list rather
        // than failing.
        val result = getObject(jsonFileString)
        // A SyncError is rethrown as an Exception carrying its message, so it reaches the catch in
        // getCloudBook.
        return when (result) {
            is SyncSuccess -> result.data?.let { BufferedReader(InputStreamReader(it.objectContent)).use { reader -> reader.readText() } }
                ?.let { DataBaseSyncUtils.getListByString(it, T::class.java) }
                ?: emptyList()

            is SyncError -> throw Exception(result.message)
        }
    }

    suspend fun getCloudBook(syncStateCallback: ((SyncState) -> Unit)? = null): CloudBook? {
        // Only SyncStart is reported here; neither success nor failure is passed to the callback
        // afterwards.
        syncStateCallback?.invoke(SyncStart)
        return try {
            // The fetches run in sequence, so once one throws, the files after it are never
            // requested.
            val books = getListByCloudJson<Book>(bookSyncJson)
            val epubs = getListByCloudJson<Epub>(epubSyncJson)
            val pdfs = getListByCloudJson<Pdf>(pdfSyncJson)
            val mds = getListByCloudJson<Md>(mdSyncJson)
            val onlines = getListByCloudJson<Online>(onlineSyncJson)
            val bookSources = getListByCloudJson<BookSource>(bookSourceSyncJson)
            val crawlBooks = getListByCloudJson<CrawlBook>(crawlBookSyncJson)
            val fileSyncs = getListByCloudJson<FileSync>(fileSyncJson)
            // The lists are passed by position, so their order must match the CloudBook
            // constructor's parameters.
            CloudBook(
                SyncUtils.AWS_S3,
                books,
                epubs,
                pdfs,
                mds,
                onlines,
                bookSources,
                crawlBooks,
                fileSyncs
            )
        } catch (t: Throwable) {
            // Every failure yields the same null, so callers cannot tell which file or which error
            // caused it.
            return null
        }
    }
}
