package com.drabelix.reader.sync

import android.view.View
import androidx.lifecycle.ViewModelProvider
import baidu.BaiduPanStandIn
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.component.view.progress.SyncProgress
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.drabelix.reader.sync.syncBaidu.oauth.BaiduOauthManager
import com.drabelix.reader.sync.syncBaidu.oauth.SyncBaiduOAuth
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.sync.viewModel.SyncViewModel
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModelTest
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import com.google.gson.Gson
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/**
 * Settings → sync now with Baidu Netdisk (stand-in in stubs/baidu): a first sync to an empty netdisk
 * pushes the book archive and the library JSONs; a second device pulls the book back unzipped with its
 * shelf row; a book deleted there leaves the first device's shelf after its next sync; the sync bar
 * shows the counts and progress.
 */
@RunWith(RobolectricTestRunner::class)
class BaiduUtilsTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var pan: BaiduPanStandIn

    @Before
    fun setUp() {
        pan = BaiduPanStandIn(tmp.newFolder("pan")).start("127.0.0.1", 0)
        Preferences.baiduOpenApiHost = pan.url
        Preferences.baiduPanHost = pan.url
        Preferences.baiduPcsHost = pan.url
        UserUsageConfig.isAgreePolicy = true
        // logged in as SettingBaiduFragment does it: authorize page → code → token
        val page = BaiduOauthManager().baiduLoginUrl
        val redirect = (URL(page).openConnection() as HttpURLConnection).run {
            instanceFollowRedirects = false
            getHeaderField("Location").also { disconnect() }
        }
        BaiduOauthManager().code2token(redirect.substringAfter("code=")).use {
            SyncBaiduOAuth.setSyncBaiduInfo(Gson().fromJson(it.body!!.string(), SyncBaiduInfo::class.java).apply { oauthTime = System.currentTimeMillis() })
        }
        UserUsageConfig.baiduConnected = true
        UserUsageConfig.syncType = 2
    }

    @After
    fun tearDown() = pan.stop()

    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < until) { Thread.sleep(10); ShadowLooper.idleMainLooper() }
        assertTrue("in time", done())
    }

    /**
     * Opens Settings, taps sync and waits for the end, then runs [then]; returns what the sync bar showed
     * (count and progress) at each upload / download state.
     */
    private fun syncNow(then: (MainActivity) -> Unit = {}): List<String> = Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        main.findViewById<View>(R.id.nav_setting)!!.performClick()
        ShadowLooper.idleMainLooper()
        val bar = main.findViewById<SyncProgress>(R.id.sync_progress)!!.binding
        val shown = ArrayList<String>()
        var end: Any? = null
        ViewModelProvider(main)[SyncViewModel::class.java].syncState.observeForever { state ->
            val text = "${bar.number.text} ${bar.progress.getProgressPercentage().toInt()}%"
            if (state is SyncUploadProgress) shown += "up ${state.completedCount}/${state.totalCount}: $text"
            if (state is SyncDownloadProgress) shown += "down ${state.completedCount}/${state.totalCount}: $text"
            if (state is SyncComplete || state is SyncFail) end = state
        }
        Thread.sleep(310) // past the anti-shake interval
        main.findViewById<View>(R.id.sync_btn)!!.performClick()
        idleUntil { end != null }
        assertTrue((end as? SyncFail)?.message ?: "", end is SyncComplete)
        then(main)
        shown
    }

    private fun MainActivity.shelf() = ViewModelProvider(this)[BookshelfViewModel::class.java].bookList.value?.map { it.MD5 }

    /** Moves this device's database and book files into [into] (a fresh install then), and [from]'s back in. */
    private fun swapDevice(into: File, from: File? = null) {
        BookDatabase.database.close()
        resetInstance()
        val dirs = listOf(File(FileConfig.filesDir), RuntimeEnvironment.getApplication().getDatabasePath("x").parentFile!!)
        dirs.forEachIndexed { i, dir ->
            dir.listFiles()!!.filter { it.name != "mmkv" }.forEach { it.renameTo(File(into, "$i/${it.name}").apply { parentFile!!.mkdirs() }) }
            File(from ?: return@forEachIndexed, "$i").listFiles()?.forEach { it.renameTo(File(dir, it.name)) }
        }
    }

    @Test
    fun syncPushesPullsAndDeletesBooksThroughTheNetdisk() {
        val epub = tmp.newFile("book.epub").also { ImportBookViewModelTest.writeEpub(it, "云端之书") }
        val md5 = Md5Utils.getMd5String(epub)
        val model = ImportBookViewModel()
        var imported = false
        model.importState.observeForever { if (it is ImportSuccess) imported = true }
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        idleUntil { imported }

        assertEquals("up 1/1: 1 100%", syncNow().last())
        ZipFile(pan.file("/apps/reader/epub/$md5/$md5.epub")).use { assertNotNull(it.getEntry("OEBPS/content.opf")) }
        listOf("FileSync", "MyBook", "Epub", "Pdf", "Md", "Online", "BookSource", "CrawlBook").forEach {
            assertTrue(it, pan.file("/apps/reader/$it.json").isFile)
        }
        assertTrue(pan.file("/apps/reader/MyBook.json").readText().contains("云端之书"))

        // a second device: a fresh install on the same netdisk account
        val firstDevice = tmp.newFolder("first")
        swapDevice(firstDevice)
        val pulled = syncNow { main ->
            idleUntil { main.shelf() == listOf(md5) } // the shelf reloads with the pulled book
            assertTrue(File(FileConfig.epubDir + md5, "OEBPS/content.opf").isFile)
            assertFalse(File(FileConfig.epubDir + md5, "$md5.epub").exists())
            ViewModelProvider(main)[BookshelfViewModel::class.java].deleteBookByMD5(md5)
            idleUntil { io { BookDatabase.database.epubDao().getEpubByMD5(md5) }!!.operate.type == OperateType.DELETE }
        }
        assertEquals("down 1/1: 1 100%", pulled.last())
        syncNow()

        // back on the first device, the book deleted on the second one leaves the shelf
        swapDevice(tmp.newFolder("second"), firstDevice)
        syncNow { main -> idleUntil { main.shelf() == emptyList<String>() } }
        assertEquals(OperateType.DELETE, io { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.operate.type)
    }
}
