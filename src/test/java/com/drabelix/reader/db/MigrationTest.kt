/*
 * One test writes a version-1 database file with raw SQL and lets BookDatabase open it. It checks
 * the migrated book, epub, sync and break-point rows, then inserts into tables that version 1
 * lacked. The singleton is reset before the file is written, and it is closed and reset again
 * after the test, so neither this test nor the next one reuses an open database.
 */
package com.drabelix.reader.db

import android.database.sqlite.SQLiteDatabase
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.reader.db.model.Css
import com.drabelix.reader.db.model.Statistic
import com.drabelix.reader.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A database written at version 1 (the schema Migrations.kt starts from) is opened by
 * BookDatabase.database, runs the manual 1→8 and auto 8→15 migrations and keeps its rows.
 */
@RunWith(RobolectricTestRunner::class)
class MigrationTest {

    @After
    fun tearDown() {
        // Closing first releases the file; resetting then makes the next access open the database
        // anew.
        BookDatabase.database.close()
        resetInstance()
    }

    @Test
    fun upgradesFromVersion1KeepingRows() = runBlocking(Dispatchers.IO) {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        // Cleared before the file is written, so an instance opened earlier by another test is not
        // used in place of this version-1 file.
        resetInstance()
        // Operate is stored as JSON text, and the enum columns below as JSON strings, hence the
        // quoted "TXT" and "FILE".
        val op = """{"time":1,"type":"CREATE"}"""
        val file = app.getDatabasePath("book_db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE book (md5 TEXT PRIMARY KEY NOT NULL, title TEXT NOT NULL, author TEXT, publisher TEXT, time TEXT, language TEXT, path TEXT, subject TEXT, description TEXT, progression TEXT NOT NULL, cover TEXT, book_type TEXT, number TEXT, number_type TEXT, tag TEXT, operate TEXT NOT NULL)")
            execSQL("CREATE TABLE epub (id INTEGER PRIMARY KEY AUTOINCREMENT, book_md5 TEXT, epub_file_path TEXT, operate TEXT NOT NULL)")
            execSQL("CREATE TABLE file_sync (id INTEGER PRIMARY KEY AUTOINCREMENT, file_path TEXT, file_md5 TEXT, type TEXT NOT NULL, operate TEXT NOT NULL)")
            execSQL("CREATE TABLE break_point (id INTEGER PRIMARY KEY AUTOINCREMENT, res_id INTEGER NOT NULL, file_path TEXT NOT NULL, state TEXT NOT NULL)")
            execSQL("INSERT INTO book (md5, title, progression, book_type, operate) VALUES ('t', 'T', '[12,340]', '\"TXT\"', ?), ('e', 'E', '[3]', '\"EPUB\"', ?)", arrayOf(op, op))
            execSQL("INSERT INTO epub (book_md5, epub_file_path, operate) VALUES ('e', 'epub/e', ?)", arrayOf(op))
            execSQL("INSERT INTO file_sync (file_path, file_md5, type, operate) VALUES ('epub/e', 'x', '\"FILE\"', ?)", arrayOf(op))
            execSQL("INSERT INTO break_point (res_id, file_path, state) VALUES (7, 'a', 's')")
            // Setting the SQLite user_version to 1 is what makes Room treat the file as an old
            // database and run the migrations from 1.
            version = 1
            close()
        }

        val db = BookDatabase.database
        val books = db.bookDao().getBookList().associateBy { it.MD5 }
        // 8→9 makes only TXT editable; 9→10 turns [a, b] into [a, 0, b].
        assertEquals(true to listOf(12, 0, 340), books.getValue("t").let { it.editable to it.progression })
        // A single-element progression [3] comes out as [3, 0, 0].
        assertEquals(false to listOf(3, 0, 0), books.getValue("e").let { it.editable to it.progression })
        val epub = db.epubDao().getEpubByMD5("e")!!
        // cssIds and fontSize did not exist at version 1; the migrated row gets [0] and 20.
        assertEquals(Triple("epub/e", listOf(0L), 20), Triple(epub.epubFilePath, epub.cssIds, epub.fontSize))
        assertEquals("x", db.fileSyncDao().getFileSyncByPath("epub/e")!!.fileMD5)
        assertEquals("s", db.breakPointDao().getBreakPointList().single().state)

        // Tables added on the way take rows.
        val operate = Operate(1L, OperateType.CREATE)
        db.cssDao().insertCss(Css(name = "custom0", operate = operate))
        db.crawlBookDao().insertCrawlBookList(listOf(CrawlBook("https://s/b", operate = operate)))
        db.statisticDao().insertStatistic(Statistic(startTime = 1, endTime = 2))
        // One row each in the CSS, crawl-book and statistic tables shows that these tables exist
        // after the upgrade.
        assertEquals(listOf(1, 1, 1), listOf(db.cssDao().getCssList().size, db.crawlBookDao().getCrawlBookList().size, db.statisticDao().getStatisticList().size))
    }
}
