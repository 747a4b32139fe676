/*
 * Fetches the sync data stored on a WebDAV server and turns it into a CloudBook. getCloudBook
 * makes sure a sardine client exists, calling initWebDav when it is null, then lists the JSON
 * files under webCloudBasePath. For each known sync file name it downloads and parses the file
 * through getListByCloudJson. The optional callback gets SyncStart first, then SyncFail or
 * SyncComplete on the early exits.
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
import com.drabelix.reader.sync.WebDavUtils
import com.drabelix.reader.sync.syncBase.DataBaseSyncUtils
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncError
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncStart
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUtils
import com.drabelix.reader.ui.menu.storage.cloud.model.CloudBook
import com.thegrizzlylabs.sardineandroid.DavResource
import java.io.BufferedReader
import java.io.InputStreamReader

class WebDavCloudBookUtils : WebDavUtils() {

    /**
     * 下载云端数据json
     * 解析云端json数据为实体类
     */
    suspend fun getCloudBook(
        syncStateCallback: ((SyncState) -> Unit)? = null
    ): CloudBook? {
        syncStateCallback?.invoke(SyncStart)
        // initWebDav runs only when no client exists yet; a SyncError result ends the call with
        // SyncFail carrying its code and message.
        if (sardine == null) {
            val state = initWebDav()
            if (state is SyncError) {
                syncStateCallback?.invoke(SyncFail(state.code, state.message))
                return null
            }
        }
        // Only entries whose names end in ".json" are kept; a null or empty listing is reported as
        // SyncComplete and yields a null result.
        val davResources = sardine?.list(webCloudBasePath)?.filter { it.name.endsWith(".json") }
        if (davResources.isNullOrEmpty()) {
            syncStateCallback?.invoke(SyncComplete)
            return null
        }
        // Any exception while downloading or parsing makes the whole result null, so one
        // unreadable file discards every list.
        return runCatching {

            // Each category falls back to an empty list when its file is absent, so a server
            // holding only some files still yields a CloudBook.
            val books = davResources.find { it.name == bookSyncJson }
                ?.let { getListByCloudJson<Book>(it) } ?: emptyList()
            val epubs = davResources.find { it.name == epubSyncJson }
                ?.let { getListByCloudJson<Epub>(it) } ?: emptyList()
            val pdfs = davResources.find { it.name == pdfSyncJson }
                ?.let { getListByCloudJson<Pdf>(it) } ?: emptyList()
            val mds = davResources.find { it.name == mdSyncJson }
                ?.let { getListByCloudJson<Md>(it) } ?: emptyList()
            val onlines = davResources.find { it.name == onlineSyncJson }
                ?.let { getListByCloudJson<Online>(it) } ?: emptyList()
            val bookSources = davResources.find { it.name == bookSourceSyncJson }
                ?.let { getListByCloudJson<BookSource>(it) } ?: emptyList()
            val crawlBooks = davResources.find { it.name == crawlBookSyncJson }
                ?.let { getListByCloudJson<CrawlBook>(it) } ?: emptyList()
            val fileSynces = davResources.find { it.name == fileSyncJson }
                ?.let { getListByCloudJson<FileSync>(it) } ?: emptyList()
            CloudBook(SyncUtils.WEB_DAV, books, epubs, pdfs, mds, onlines, bookSources, crawlBooks, fileSynces)
        }.getOrNull()

    }

    /**
     * 获取云端json
     * 解析为List
     */
    private suspend inline fun <reified T> getListByCloudJson(davResource: DavResource): List<T> {
        // The download path is webCloudBasePath with the resource name appended; reified T lets
        // T::class.java reach the parser.
        val `is` = sardine?.get(webCloudBasePath + davResource.name)
        val text = BufferedReader(InputStreamReader(`is`)).use { it.readText() }
        // A null parse result becomes an empty list.
        return DataBaseSyncUtils.getListByString(
            text,
            T::class.java
        ) ?: emptyList<T>()
    }
}
