/*
 * Three tests fill the tables of a newly built database through their DAOs and read the rows back.
 * They compare whole data-class objects, so every column, including lists, enums and nullable
 * fields, must survive the round trip. resetInstance is called by the migration and sync tests; it
 * clears the cached BookDatabase so that the next access builds it again.
 */
package com.drabelix.reader.db

import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.db.model.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A fresh install: BookDatabase.database builds the current schema, and every DAO stores and
 * returns its rows. Room refuses the main thread, so the bodies run on Dispatchers.IO.
 */
@RunWith(RobolectricTestRunner::class)
class BookDatabaseTest {
    /**
     * One CREATE operation is shared by every row, so each equality check also covers its stored
     * form.
     */
    private val op = Operate(1L, OperateType.CREATE)

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Test
    fun bookFileDaos() = runBlocking(Dispatchers.IO) {
        val db = BookDatabase.getDatabase()
        val book = Book("m1", "Title", author = listOf("A"), bookType = Book.BookType.EPUB, editable = false, operate = op)
        // The copy stores a null author list and a null enum; the null book type is read back
        // below.
        db.bookDao().insertBookList(listOf(book, book.copy(MD5 = "m2", author = null, bookType = null)))
        assertEquals(book, db.bookDao().getBookByMD5("m1"))
        assertEquals(listOf("m1", "m2"), db.bookDao().getBookList().map { it.MD5 })
        assertNull(db.bookDao().queryBookByMD5("m2")!!.bookType)

        val epub = Epub("m1", "epub/m1", listOf(3L), 30, op)
        db.epubDao().insertEpubList(listOf(epub))
        assertEquals(epub, db.epubDao().getEpubByMD5("m1"))
        val pdf = Pdf("m1", "pdf/m1", op)
        db.pdfDao().insertPdfList(listOf(pdf))
        assertEquals(listOf(pdf), db.pdfDao().getAllPdf())
        assertEquals(pdf, db.pdfDao().getPdfByMD5("m1"))
        val md = Md("m1", "md/m1", op)
        db.mdDao().insertMdList(listOf(md))
        assertEquals(md, db.mdDao().getMdByMD5("m1"))
        val online = Online("m1", "p", "online/m1", operate = op)
        db.onlineDao().insertOnlineList(listOf(online))
        assertEquals(listOf(online), db.onlineDao().getAllOnline())
    }

    @Test
    fun crawlerDaos() = runBlocking(Dispatchers.IO) {
        val db = BookDatabase.database
        val source = BookSource("https://s", "S", enabledCookieJar = null, ruleSearch = null, operate = op)
        // The second source differs in its key and in enabledCookieJar, which is false here and
        // null in the first, so the nullable Boolean is stored both ways.
        db.bookSourceDao().insertBookSourceList(listOf(source, source.copy(bookSourceUrl = "https://t", enabledCookieJar = false)))
        assertEquals(source, db.bookSourceDao().getBookSourceByUrl("https://s"))
        // first() takes only the current emission of the flow, which already holds both sources.
        assertEquals(2, db.bookSourceDao().getBookSourceListFlow().first().size)
        db.bookSourceDao().deleteBookSource(source)
        assertEquals(listOf("https://t"), db.bookSourceDao().getBookSourceList().map { it.bookSourceUrl })

        val crawl = CrawlBook("https://s/b", origin = "https://s", name = "B", fontSize = 24, operate = op)
        db.crawlBookDao().insertCrawlBookList(listOf(crawl))
        assertEquals(crawl, db.crawlBookDao().getCrawlBookByUrl("https://s/b"))
        assertEquals(listOf(crawl), db.crawlBookDao().getCrawlBookListFlow().first())
        db.crawlBookDao().deleteCrawlBook(crawl)
        assertEquals(emptyList<CrawlBook>(), db.crawlBookDao().getCrawlBookList())
    }

    @Test
    fun settingAndSyncDaos() = runBlocking(Dispatchers.IO) {
        val db = BookDatabase.database
        db.cssDao().insertCss(Css(name = "custom0", operate = op))
        val css = db.cssDao().getCssList().single()
        // On an empty table the generated id starts at 1 and the CSS list defaults to empty, so
        // the whole expected object can be written out.
        assertEquals(Css(1L, "custom0", emptyList(), op), css)
        db.cssDao().deleteCss(css)
        assertEquals(0, db.cssDao().getCssList().size)
        val font = Font("f", "font/f.ttf", "F", 0, operate = op)
        db.fontDao().insertFontList(listOf(font))
        assertEquals(font, db.fontDao().getFontByMD5("f"))
        val dictionary = Dictionary("d", "dict/d", "D", 1, false, op)
        db.dictionaryDao().insertDictionaryList(listOf(dictionary))
        assertEquals(listOf(dictionary), db.dictionaryDao().getAllDictionary())
        // BreakPoint also takes its id from the database, and the first row gets 1.
        db.breakPointDao().insertBreakPoint(BreakPoint(resId = 2, filePath = "a", state = "s"))
        assertEquals(listOf(BreakPoint(1L, 2, "a", "s")), db.breakPointDao().getBreakPointList())

        val sync = FileSync("dir/", null, FileType.DIR, op)
        db.fileSyncDao().insertFileSync(sync)
        assertEquals(sync, db.fileSyncDao().getFileSyncByPath("dir/"))
        db.rssDao().insertRss(Rss("https://r", 5))
        assertEquals(listOf(Rss("https://r", 5)), db.rssDao().getRssList())
        db.storageDao().insertStorage(Storage("https://w", 6))
        // The delete passes 0 instead of 6 and the row still goes, so the match is on the url
        // alone and not on the other field.
        db.storageDao().deleteStorage(Storage("https://w", 0))
        assertEquals(0, db.storageDao().getStorageList().size)

        db.statisticDao().insertStatisticList(listOf(Statistic(startTime = 100, endTime = 160), Statistic(startTime = 300, endTime = 310)))
        // Only the first record lies inside 100..200, since the second starts at 300; its duration
        // is 160 − 100 = 60.
        val inRange = db.statisticDao().findStatisticsByTimeRange(100, 200).single()
        assertEquals(60L, inRange.duration)
        db.statisticDao().deleteStatisticList(listOf(inRange))
        assertEquals(listOf(300L), db.statisticDao().getStatisticList().map { it.startTime })
    }
}

/** BookDatabase keeps one instance per process; each test opens its own database file. */
internal fun resetInstance() {
    // Sets the private static INSTANCE field to null by reflection, so the next BookDatabase
    // access builds a new instance; if that field is renamed, this throws NoSuchFieldException.
    BookDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
}
