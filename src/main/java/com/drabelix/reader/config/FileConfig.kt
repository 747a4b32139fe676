/*
 * Works out each folder again on every read: dir joins the parent path and the name and calls
 * mkdirs. A folder deleted while the app runs is therefore created again the next time its
 * property is read.
 */
package com.drabelix.reader.config

import com.drabelix.reader.util.AppUtils
import java.io.File

/**
 * The app's folders, each an absolute path ending in "/" and made on first use. Book files are
 * stored under [filesDir] and recorded relative to it.
 */
object FileConfig {

    val filesDir: String get() = dir(AppUtils.appContext.filesDir.absolutePath + "/", "")
    val cacheDir: String get() = dir(AppUtils.appContext.cacheDir.absolutePath + "/", "")
    /**
     * Subfolders chain through the parent getters, so reading cacheShare also creates cacheDir
     * first.
     */
    val cacheShare: String get() = dir(cacheDir, "share")
    val cacheImg: String get() = dir(cacheDir, "img")
    val webDownload: String get() = dir(filesDir, "download")
    val epubDir: String get() = dir(filesDir, "epub")
    val txtDir: String get() = dir(filesDir, "txt")
    val pdfDir: String get() = dir(filesDir, "pdf")
    val mdDir: String get() = dir(filesDir, "md")
    val mobiDir: String get() = dir(filesDir, "mobi")
    val azwDir: String get() = dir(filesDir, "azw")
    val azw3Dir: String get() = dir(filesDir, "azw3")
    val onlineDir: String get() = dir(filesDir, "online")
    val crawlDir: String get() = dir(filesDir, "crawl")
    val backgroundDir: String get() = dir(filesDir, "background")
    val dictionaryDir: String get() = dir(filesDir, "dictionary")
    val fontDir: String get() = dir(filesDir, "font")
    val webIconDir: String get() = dir(filesDir, "webIcon")

    /**
     * An empty name returns parent unchanged; otherwise the result is parent + name + "/". For
     * example, filesDir with "epub" gives the filesDir path followed by epub/.
     */
    private fun dir(parent: String, name: String): String =
        (if (name.isEmpty()) parent else "$parent$name/").also { File(it).mkdirs() }
}
