package com.drabelix.reader.sync

import android.widget.TextView
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.util.AppUtils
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
        server.connectTheApp()
        UserUsageConfig.syncType = 0
    }

    @After
    fun tearDown() {
        server.close()
        BookDatabase.database.close()
        resetInstance()
    }

    /** Taps the sync button of the Settings tab; returns the count and the progress the sync bar showed on each step. */
    private fun syncFromSettings(main: MainActivity, expected: Int = R.string.sync_success): List<String> {
        val shown = main.syncFromSettings().mapNotNull { (state, bar) ->
            val number = bar.substringBefore(" ")
            when (state) {
                is SyncUploadProgress -> "up $number/${state.totalCount} ${state.progress}"
                is SyncDownloadProgress -> "down $number/${state.totalCount} ${state.progress}"
                else -> null
            }
        }
        val tip = main.findViewById<TextView>(R.id.sync_tip)!!
        assertTrue(tip.text.toString(), tip.text.startsWith(main.getString(expected)))
        return shown
    }

    private fun newMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun shelf(main: MainActivity) = main.bookshelfViewModel.bookList.value.orEmpty().map { it.title }

    @Test
    fun booksGoToTheServerComeBackOnASecondDeviceAndDeletionsFollow() {
        val md5 = importEpub(tmp.newFile("book.epub"), "云端之书")

        // First device, empty server: the book's folder and the library JSONs are pushed.
        assertEquals(listOf("up 1/1 1.0"), syncFromSettings(newMain()))
        val reader = File(server.root, "reader")
        assertTrue(listOf("FileSync.json", "MyBook.json", "Epub.json", "Pdf.json", "Md.json", "Online.json", "CrawlBook.json", "BookSource.json")
            .all { File(reader, it).isFile })
        assertTrue(File(reader, "epub/$md5/$md5.epub").length() > 0)

        // Second device, fresh install: the book comes back unzipped, with its rows, on the reloaded shelf.
        val first = tmp.newFolder()
        switchDevice(first)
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
        switchDevice(tmp.newFolder(), first)
        val again = newMain()
        waitFor { shelf(again) == listOf("云端之书") }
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
