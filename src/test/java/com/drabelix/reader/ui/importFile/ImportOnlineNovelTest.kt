/*
 * Before the test a server is started, and it is stopped after. The test adds a book to the
 * server, fetches it through BookService and passes it to importOnlineNovel, waiting for the
 * callback. It then checks the stored row under "online-<id>", with its title, author, type, cover
 * file and online path.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.BookService
import com.drabelix.reader.idleUntil
import com.drabelix.reader.startStandInServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer
import java.io.File

/** An online book from the server goes onto the shelf with its cover, under its "online-" key. */
@RunWith(RobolectricTestRunner::class)
class ImportOnlineNovelTest {
    private lateinit var server: StandInServer

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        server = startStandInServer()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun addsOnlineBookWithCoverToShelf() {
        val id = server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.", "The Forge", "The bellows roared.")
        // The cast fails the test if the request did not succeed.
        val online = (runBlocking { BookService().getNovelById("$id") } as RequestSuccess).data!!

        var result: OptionResult<Book>? = null
        // The result is written by the callback, which idleUntil waits for.
        ImportBookViewModel().importOnlineNovel(online, 0) { result = it }
        idleUntil { result != null }

        val book = (result as OptionSuccess).data!!
        val stored = runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookByMD5("online-$id") }!!
        // The author list must hold exactly one entry.
        assertEquals(listOf("Salt and Iron", "Tom Reed", Book.BookType.ONLINE), listOf(stored.title, stored.author?.single(), stored.bookType))
        assertEquals(book.cover, stored.cover)
        // The cover is saved under filesDir at the stored path, and its bytes must equal the
        // server's cover/<id>.png.
        assertTrue(File(FileConfig.filesDir + stored.cover).readBytes().contentEquals(server.file("cover/$id.png").readBytes()))
        assertEquals(online.onlineFilePath, runBlocking(Dispatchers.IO) { BookDatabase.database.onlineDao().getOnlineByMD5("online-$id") }!!.onlineFilePath)
    }
}
