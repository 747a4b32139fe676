package com.drabelix.reader.sync

import androidx.lifecycle.ViewModelProvider
import baidu.BaiduPanStandIn
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.sync.syncBaidu.SyncBaiduInfo
import com.drabelix.reader.sync.syncBaidu.oauth.BaiduOauthManager
import com.drabelix.reader.sync.syncBaidu.oauth.SyncBaiduOAuth
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.google.gson.Gson
import java.io.File
import java.util.zip.ZipFile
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
        pan = startBaiduPan(tmp.newFolder("pan"))
        UserUsageConfig.isAgreePolicy = true
        // logged in as SettingBaiduFragment does it: authorize page → code → token
        val redirect = redirectLocation(BaiduOauthManager().baiduLoginUrl)
        BaiduOauthManager().code2token(redirect.substringAfter("code=")).use {
            SyncBaiduOAuth.setSyncBaiduInfo(Gson().fromJson(it.body!!.string(), SyncBaiduInfo::class.java).apply { oauthTime = System.currentTimeMillis() })
        }
        UserUsageConfig.baiduConnected = true
        UserUsageConfig.syncType = 2
    }

    @After
    fun tearDown() = pan.stop()

    /**
     * Opens Settings, taps sync and waits for the end, then runs [then]; returns what the sync bar showed
     * (count and progress) at each upload / download state.
     */
    private fun syncNow(then: (MainActivity) -> Unit = {}): List<String> = Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
        val main = controller.get()
        ShadowLooper.idleMainLooper()
        val seen = main.syncFromSettings()
        val end = seen.last().first
        assertTrue((end as? SyncFail)?.message ?: "", end is SyncComplete)
        then(main)
        seen.mapNotNull { (state, text) ->
            when (state) {
                is SyncUploadProgress -> "up ${state.completedCount}/${state.totalCount}: $text"
                is SyncDownloadProgress -> "down ${state.completedCount}/${state.totalCount}: $text"
                else -> null
            }
        }
    }

    private fun MainActivity.shelf() = ViewModelProvider(this)[BookshelfViewModel::class.java].bookList.value?.map { it.MD5 }

    @Test
    fun syncPushesPullsAndDeletesBooksThroughTheNetdisk() {
        val md5 = importEpub(tmp.newFile("book.epub"), "云端之书")

        assertEquals("up 1/1: 1 100%", syncNow().last())
        ZipFile(pan.file("/apps/reader/epub/$md5/$md5.epub")).use { assertNotNull(it.getEntry("OEBPS/content.opf")) }
        listOf("FileSync", "MyBook", "Epub", "Pdf", "Md", "Online", "BookSource", "CrawlBook").forEach {
            assertTrue(it, pan.file("/apps/reader/$it.json").isFile)
        }
        assertTrue(pan.file("/apps/reader/MyBook.json").readText().contains("云端之书"))

        // a second device: a fresh install on the same netdisk account
        val firstDevice = tmp.newFolder("first")
        switchDevice(firstDevice)
        val pulled = syncNow { main ->
            waitFor { main.shelf() == listOf(md5) } // the shelf reloads with the pulled book
            assertTrue(File(FileConfig.epubDir + md5, "OEBPS/content.opf").isFile)
            assertFalse(File(FileConfig.epubDir + md5, "$md5.epub").exists())
            ViewModelProvider(main)[BookshelfViewModel::class.java].deleteBookByMD5(md5)
            waitFor { io { BookDatabase.database.epubDao().getEpubByMD5(md5) }!!.operate.type == OperateType.DELETE }
        }
        assertEquals("down 1/1: 1 100%", pulled.last())
        syncNow()

        // back on the first device, the book deleted on the second one leaves the shelf
        switchDevice(tmp.newFolder("second"), firstDevice)
        syncNow { main -> waitFor { main.shelf() == emptyList<String>() } }
        assertEquals(OperateType.DELETE, io { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.operate.type)
    }
}
