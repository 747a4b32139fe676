/*
 * Downloads each sync json from the Baidu cloud store in turn and bundles the parsed lists into
 * one CloudBook. Every download is written to the same local file, so each list is parsed before
 * the next download replaces it. A failure in any one download ends the whole fetch with null.
 */
package com.drabelix.reader.sync.cloudBook

import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.sync.BaiduUtils
import com.drabelix.reader.sync.syncBase.DataBaseSyncUtils
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncSuccess
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.ui.menu.storage.cloud.model.CloudBook
import java.io.File

class BaiduCloudBookUtils : BaiduUtils() {
    suspend fun getCloudBook(syncStateCallback: ((SyncState) -> Unit)? = null): CloudBook? {
        // Only SyncStart reaches the callback here; the caller learns success or failure from the
        // return value.
        syncStateCallback?.invoke(SyncStart)
        return try {
            val bookList = getListByCloudJson<Book>(bookSyncJson)
            val epubList = getListByCloudJson<Epub>(epubSyncJson)
            val pdfList = getListByCloudJson<Pdf>(pdfSyncJson)
            val mdList = getListByCloudJson<Md>(mdSyncJson)
            val onlineList = getListByCloudJson<Online>(onlineSyncJson)
            val bookSourceList = getListByCloudJson<BookSource>(bookSourceSyncJson)
            val crawlBookList = getListByCloudJson<CrawlBook>(crawlBookSyncJson)
            val fileSyncList = getListByCloudJson<FileSync>(fileSyncJson)

            CloudBook(
                SyncUtils.BAI_DU,
                bookList,
                epubList,
                pdfList,
                mdList,
                onlineList,
                bookSourceList,
                crawlBookList,
                fileSyncList
            )
        } catch (_: Throwable) {
            // Catching Throwable turns SyncError exceptions and parse failures alike into null,
            // and lists already fetched are dropped.
            null
        }
    }

    // Downloads a sync json from the cloud and parses it into a list; a missing file gives an empty list.
    private suspend inline fun <reified T> getListByCloudJson(filePath: String): List<T> {
        // The local target path is the same for every type, so these calls must not overlap.
        val result = downloadFile(BASE_CLOUD_PATH + filePath, FileConfig.webDownload + fileSyncJson)
        return when (result) {
            is SyncSuccess<*> -> {
                // Null data, or a file missing from disk, gives an empty list rather than an
                // error.
                val downloadFile = result.data as File?
                if (downloadFile?.exists() == true) {
                    // A null result from getListByFile also becomes an empty list, so the caller
                    // never receives null here.
                    DataBaseSyncUtils.getListByFile(downloadFile, T::class.java) ?: emptyList()
                } else {
                    emptyList()
                }
            }

            is SyncError -> {
                // The thrown exception is what lets getCloudBook fail as a whole on one bad
                // download.
                throw Exception(result.message)
            }
        }
    }
}
