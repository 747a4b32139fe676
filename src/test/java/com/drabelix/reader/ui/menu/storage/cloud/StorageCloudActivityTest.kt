package com.drabelix.reader.ui.menu.storage.cloud

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ItemStorageCloudBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.sync.RcloneWebDav
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModelTest.Companion.writeEpub
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Storage tab → cloud books, with a WebDAV server (rclone): each book is listed with the places it
 * is stored; one book is pushed from this device to WebDAV, and pulled back on a fresh device.
 */
@RunWith(RobolectricTestRunner::class)
class StorageCloudActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val server by lazy { RcloneWebDav(tmp.newFolder("dav")) }

    @Before
    fun setUp() {
        AppUtils.init(app)
        resetInstance()
        UserUsageConfig.isAgreePolicy = true
        UserUsageConfig.webDavCloud = server.url
        UserUsageConfig.webDavUsername = "u"
        UserUsageConfig.webDavPassword = "p"
        UserUsageConfig.webDavConnected = true
    }

    @After
    fun tearDown() {
        server.close()
        BookDatabase.database.close()
        resetInstance()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertTrue(done())
    }

    /** The cloud-books screen as the Storage tab's cloud tile opens it; its rows once loaded. */
    private fun openCloudBooks(): () -> List<ItemStorageCloudBinding> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_storage)!!.performClick()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.cloud)!!.performClick()
        val screen = Robolectric.buildActivity(StorageCloudActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.cloud_book_list)!!
        val rows = {
            list.measure(0, 0); list.layout(0, 0, 1080, 4000)
            (0 until list.childCount).map { ItemStorageCloudBinding.bind(list.getChildAt(it)) }
        }
        waitFor { rows().isNotEmpty() }
        return rows
    }

    private fun ItemStorageCloudBinding.places() = listOf("local" to indicatorLocal, "webdav" to indicatorWebDav, "baidu" to indicatorBaidu)
        .filter { it.second.visibility == View.VISIBLE }.map { it.first }

    /** Opens the row's options and taps [button]; waits for the screen's "同步完成". */
    private fun transfer(rows: () -> List<ItemStorageCloudBinding>, button: (ItemStorageCloudBinding) -> View) {
        rows()[0].bookInfo.performClick()
        ShadowToast.reset()
        Thread.sleep(310) // past the anti-shake interval of the buttons
        button(rows()[0]).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "同步完成" }
    }

    @Test
    fun listsPlacesPushesABookToWebDavAndPullsItBack() {
        val epub = tmp.newFile("book.epub").also { writeEpub(it, "云端之书") }
        val md5 = Md5Utils.getMd5String(epub)
        var imported = false
        ImportBookViewModel().apply { importState.observeForever { if (it is ImportSuccess) imported = true } }
            .importBook(app, ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        waitFor { imported }

        var rows = openCloudBooks()
        assertEquals("云端之书", rows()[0].bookName.text.toString())
        assertEquals(listOf("local"), rows()[0].places())
        transfer(rows) { it.localToWebDav }
        assertEquals(listOf("local", "webdav"), rows()[0].places())
        val reader = File(server.root, "reader")
        assertTrue(File(reader, "epub/$md5/$md5.epub").length() > 0)
        assertTrue(File(reader, "MyBook.json").readText().contains(md5))

        // A fresh device: the book is only on WebDAV, and pulling it brings its rows and unzipped files.
        BookDatabase.database.close()
        resetInstance()
        app.deleteDatabase("book_db")
        File(FileConfig.epubDir).deleteRecursively()
        rows = openCloudBooks()
        assertEquals(listOf("webdav"), rows()[0].places())
        transfer(rows) { it.webDavToLocal }
        assertEquals(listOf("local", "webdav"), rows()[0].places())
        assertEquals("云端之书", runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.title)
        assertTrue(File(FileConfig.epubDir + md5, "OEBPS/content.opf").isFile)
        assertTrue(!File(FileConfig.epubDir + md5, "$md5.epub").exists())
    }
}
