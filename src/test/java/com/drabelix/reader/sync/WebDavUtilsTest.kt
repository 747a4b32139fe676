package com.drabelix.reader.sync

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.sync.viewModel.SyncViewModel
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
import com.google.gson.Gson
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Settings → sync now with WebDAV (rclone): a first sync pushes the books and the library JSONs; a
 * second device pulls the book back unzipped with its rows; a deletion there reaches the first device.
 */
@RunWith(RobolectricTestRunner::class)
class WebDavUtilsTest {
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
        UserUsageConfig.syncType = 0
    }

    @After
    fun tearDown() {
        server.close()
        BookDatabase.database.close()
        resetInstance()
    }

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); ShadowLooper.idleMainLooper() }
        assertTrue(done())
    }

    /** Swaps this device's database and files (settings stay) with those kept in [other]; returns where this device is kept. */
    private fun switchDevice(other: File): File {
        BookDatabase.database.close()
        resetInstance()
        val kept = tmp.newFolder()
        for ((name, dir) in listOf("files" to File(FileConfig.filesDir), "db" to app.getDatabasePath("book_db").parentFile!!)) {
            dir.listFiles()!!.filter { it.name != "mmkv" }.forEach { it.renameTo(File(File(kept, name).apply { mkdirs() }, it.name)) }
            File(other, name).listFiles()?.forEach { it.renameTo(File(dir, it.name)) }
        }
        return kept
    }

    /** Taps the sync button of the Settings tab; returns the count and the progress the sync bar showed on each step. */
    private fun syncFromSettings(main: MainActivity, expected: Int = R.string.sync_success): List<String> {
        main.findViewById<View>(R.id.nav_setting)!!.performClick()
        ShadowLooper.idleMainLooper()
        val number = main.findViewById<View>(R.id.sync_progress)!!.findViewById<TextView>(R.id.number)!!
        val tip = main.findViewById<TextView>(R.id.sync_tip)!!
        val shown = ArrayList<String>()
        ViewModelProvider(main)[SyncViewModel::class.java].syncState.observe(main) {
            if (it is SyncUploadProgress) shown += "up ${number.text}/${it.totalCount} ${it.progress}"
            if (it is SyncDownloadProgress) shown += "down ${number.text}/${it.totalCount} ${it.progress}"
        }
        tip.text = ""
        Thread.sleep(310) // past the anti-shake interval of the button
        main.findViewById<View>(R.id.sync_btn)!!.performClick()
        waitFor { tip.text.startsWith(main.getString(R.string.sync_success)) || tip.text.startsWith(main.getString(R.string.sync_fail)) }
        assertTrue(tip.text.toString(), tip.text.startsWith(main.getString(expected)))
        return shown
    }

    private fun newMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun shelf(main: MainActivity) = main.bookshelfViewModel.bookList.value.orEmpty().map { it.title }

    @Test
    fun booksGoToTheServerComeBackOnASecondDeviceAndDeletionsFollow() {
        val epub = tmp.newFile("book.epub").also { writeEpub(it, "云端之书") }
        val md5 = Md5Utils.getMd5String(epub)
        val model = ImportBookViewModel()
        var imported = false
        model.importState.observeForever { if (it is ImportSuccess) imported = true }
        model.importBook(app, ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        waitFor { imported }

        // First device, empty server: the book's folder and the library JSONs are pushed.
        assertEquals(listOf("up 1/1 1.0"), syncFromSettings(newMain()))
        val reader = File(server.root, "reader")
        assertTrue(listOf("FileSync.json", "MyBook.json", "Epub.json", "Pdf.json", "Md.json", "Online.json", "CrawlBook.json", "BookSource.json")
            .all { File(reader, it).isFile })
        assertTrue(File(reader, "epub/$md5/$md5.epub").length() > 0)

        // Second device, fresh install: the book comes back unzipped, with its rows, on the reloaded shelf.
        val first = switchDevice(tmp.newFolder())
        val second = newMain()
        assertEquals(emptyList<String>(), shelf(second))
        assertEquals(listOf("down 1/1 1.0"), syncFromSettings(second))
        waitFor { shelf(second) == listOf("云端之书") }
        assertTrue(File(FileConfig.epubDir + md5, "OEBPS/content.opf").isFile)
        assertFalse(File(FileConfig.epubDir + md5, "$md5.epub").exists())
        assertEquals("epub/$md5/", io { BookDatabase.database.epubDao().getEpubByMD5(md5) }!!.epubFilePath)
        waitFor { io { BookDatabase.database.fileSyncDao().getFileSyncList() }.size == 1 }

        // Deleted on the second device, then synced: the first device's shelf drops it after its sync.
        second.bookshelfViewModel.deleteBookByMD5(md5)
        waitFor { io { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.operate.type == OperateType.DELETE }
        syncFromSettings(second)
        switchDevice(first)
        val again = newMain()
        assertEquals(listOf("云端之书"), shelf(again))
        syncFromSettings(again)
        waitFor { shelf(again).isEmpty() }
        assertEquals(OperateType.DELETE, io { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.operate.type)
    }

    @Test
    fun aRefusedLoginOrAFailedFileEndsTheSyncAsFailed() {
        UserUsageConfig.webDavPassword = "wrong"
        val main = newMain()
        syncFromSettings(main, R.string.sync_fail)
        assertTrue(main.findViewById<TextView>(R.id.sync_tip)!!.text.contains("401"))
        // A file that FileSync.json lists but the server lacks fails the pull, and the sync stays failed.
        UserUsageConfig.webDavPassword = "p"
        File(server.root, "reader").mkdirs()
        File(server.root, "reader/FileSync.json").writeText(Gson().toJson(listOf(FileSync("md/gone.md", "x", FileType.FILE, Operate(type = OperateType.CREATE)))))
        syncFromSettings(main, R.string.sync_fail)
        ShadowLooper.idleMainLooper()
        assertTrue(main.findViewById<TextView>(R.id.sync_tip)!!.text.startsWith(main.getString(R.string.sync_fail)))
    }
}
