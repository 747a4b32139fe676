package com.drabelix.reader.ui.importFile

import android.os.Looper
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.BookService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.nio.file.Files

/** An online book from the server goes onto the shelf with its cover, under its "online-" key. */
@RunWith(RobolectricTestRunner::class)
class ImportOnlineNovelTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        resetInstance()
        server = StandInServer(Files.createTempDirectory("server").toFile()).start("127.0.0.1", 0)
        Preferences.serverBaseUrl = server.url
    }

    @After
    fun tearDown() {
        server.stop()
        BookDatabase.database.close()
        resetInstance()
    }

    @Test
    fun addsOnlineBookWithCoverToShelf() {
        val id = server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.", "The Forge", "The bellows roared.")
        val online = (runBlocking { BookService().getNovelById("$id") } as RequestSuccess).data!!

        var result: OptionResult<Book>? = null
        ImportBookViewModel().importOnlineNovel(online) { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val book = (result as OptionSuccess).data!!
        val stored = runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookByMD5("online-$id") }!!
        assertEquals(listOf("Salt and Iron", "Tom Reed", Book.BookType.ONLINE), listOf(stored.title, stored.author?.single(), stored.bookType))
        assertEquals(book.cover, stored.cover)
        assertTrue(File(FileConfig.filesDir + stored.cover).readBytes().contentEquals(server.file("cover/$id.png").readBytes()))
        assertEquals(online.onlineFilePath, runBlocking(Dispatchers.IO) { BookDatabase.database.onlineDao().getOnlineByMD5("online-$id") }!!.onlineFilePath)
    }
}
