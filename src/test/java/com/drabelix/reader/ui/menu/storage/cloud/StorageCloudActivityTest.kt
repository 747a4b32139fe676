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
import com.drabelix.reader.sync.importEpub
import com.drabelix.reader.sync.io
import com.drabelix.reader.sync.switchDevice
import com.drabelix.reader.sync.waitFor
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.util.AppUtils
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
        server.connectTheApp()
    }

    @After
    fun tearDown() {
        server.close()
        BookDatabase.database.close()
        resetInstance()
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
        val md5 = importEpub(tmp.newFile("book.epub"), "云端之书")

        var rows = openCloudBooks()
        assertEquals("云端之书", rows()[0].bookName.text.toString())
        assertEquals(listOf("local"), rows()[0].places())
        transfer(rows) { it.localToWebDav }
        assertEquals(listOf("local", "webdav"), rows()[0].places())
        val reader = File(server.root, "reader")
        assertTrue(File(reader, "epub/$md5/$md5.epub").length() > 0)
        assertTrue(File(reader, "MyBook.json").readText().contains(md5))

        // A fresh device: the book is only on WebDAV, and pulling it brings its rows and unzipped files.
        switchDevice(tmp.newFolder())
        rows = openCloudBooks()
        assertEquals(listOf("webdav"), rows()[0].places())
        transfer(rows) { it.webDavToLocal }
        assertEquals(listOf("local", "webdav"), rows()[0].places())
        assertEquals("云端之书", io { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.title)
        assertTrue(File(FileConfig.epubDir + md5, "OEBPS/content.opf").isFile)
        assertTrue(!File(FileConfig.epubDir + md5, "$md5.epub").exists())
    }
}
