/*
 * Each test runs real syncs against a local S3Server. setUp starts it with an empty bucket and
 * stores its endpoint, keys and bucket in UserUsageConfig with syncType 1. syncNow builds
 * MainActivity, can delete a book, and returns each state syncFromSettings reports with its shown
 * text. tearDown closes the database and resets the singleton before stopping the server, so the
 * next test starts without an open database.
 */
package com.drabelix.reader.sync

import androidx.lifecycle.ViewModelProvider
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.sync.syncBase.SyncComplete
import com.drabelix.reader.sync.syncBase.SyncDownloadProgress
import com.drabelix.reader.sync.syncBase.SyncFail
import com.drabelix.reader.sync.syncBase.SyncState
import com.drabelix.reader.sync.syncBase.SyncUploadProgress
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import java.io.File
import kotlin.random.Random
import org.jclouds.blobstore.options.ListContainerOptions.Builder.recursive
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
import org.robolectric.shadows.ShadowLooper

/**
 * Settings -> "sync now" with S3 (a real S3 server): a first sync pushes the books and the library JSONs, a second
 * device pulls them back unzipped with their bookshelf rows, a deletion reaches the other device; an interrupted
 * sync goes on from its break point.
 */
@RunWith(RobolectricTestRunner::class)
class S3SyncTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: S3Server

    @Before
    fun setUp() {
        server = S3Server(tmp.newFolder()).start()
        UserUsageConfig.isAgreePolicy = true
        UserUsageConfig.s3Endpoint = server.endpoint
        UserUsageConfig.s3AccessKey = S3Server.ACCESS_KEY
        UserUsageConfig.s3SecretKey = S3Server.SECRET_KEY
        UserUsageConfig.s3BucketName = S3Server.BUCKET
        UserUsageConfig.s3Connected = true
        UserUsageConfig.syncType = 1
    }

    @After
    fun tearDown() {
        BookDatabase.database.close()
        resetInstance()
        server.stop()
    }

    /** Settings -> sync now, until it ends; each state with the count and progress the sync bar then shows. */
    private fun syncNow(delete: String? = null): List<Pair<SyncState, String>> =
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val main = controller.get()
            // Runs the tasks queued on the main looper at startup before the sync begins.
            ShadowLooper.idleMainLooper()
            // The deletion happens before the sync starts, so this sync carries it.
            delete?.let { ViewModelProvider(main)[BookshelfViewModel::class.java].deleteBookByMD5(it) }
            main.syncFromSettings()
        }

    /**
     * The operate type of the book's row, or null when there is no row.
     */
    private fun shelf(md5: String) = io { BookDatabase.database.bookDao().getBookByMD5(md5) }?.operate?.type

    @Test
    fun pushPullAndDeleteBetweenTwoDevices() {
        val md5 = importEpub(tmp.newFile("云端之书.epub"), "云端之书")
        val push = syncNow()
        assertTrue(push.toString(), push.last().first is SyncComplete)
        assertTrue(push.any { (state, shown) -> state is SyncUploadProgress && shown == "1 100%" })
        // A recursive listing, so keys under epub/<md5>/ are included.
        val stored = server.blobStore.list(S3Server.BUCKET, recursive()).map { it.name }
        listOf("epub/$md5/$md5.epub", "FileSync.json", "MyBook.json", "Epub.json", "Pdf.json", "Md.json", "Online.json", "BookSource.json", "CrawlBook.json")
            .forEach { assertTrue(it, it in stored) }

        val deviceA = tmp.newFolder()
        switchDevice(deviceA)
        val pull = syncNow()
        assertTrue(pull.toString(), pull.last().first is SyncComplete)
        assertTrue(pull.any { (state, shown) -> state is SyncDownloadProgress && shown == "1 100%" })
        // The second device gets the book row as CREATE from the pulled library data.
        assertEquals(OperateType.CREATE, shelf(md5))
        assertEquals("云端之书", io { BookDatabase.database.bookDao().getBookByMD5(md5) }!!.title)
        assertTrue(File(FileConfig.epubDir + md5, "OEBPS/content.opf").exists())
        // The pulled archive is unzipped into the book's folder and then removed.
        assertFalse(File(FileConfig.epubDir + md5, "$md5.epub").exists())

        assertTrue(syncNow(delete = md5).last().first is SyncComplete)
        switchDevice(tmp.newFolder(), deviceA)
        // Until it syncs, the first device still has the row as CREATE; the deletion arrives only
        // with that sync.
        assertEquals(OperateType.CREATE, shelf(md5))
        assertTrue(syncNow().last().first is SyncComplete)
        assertEquals(OperateType.DELETE, shelf(md5))
    }

    @Test
    fun interruptedSyncGoesOnFromItsBreakPoint() {
        val md5 = importEpub(tmp.newFile("大书.epub"), "大书")
        // 1,000,000 random bytes hardly compress, so the archive stays near that size and a cut at
        // 400,000 bytes falls inside its download.
        File(FileConfig.epubDir + md5, "OEBPS/big.bin").writeBytes(Random(1).nextBytes(1_000_000))
        assertTrue(syncNow().last().first is SyncComplete)
        switchDevice(tmp.newFolder())

        // pump checks this after each write of up to 8192 bytes, so the connection drops once its
        // count reaches 400,000, possibly a few thousand bytes later. The value is then reset to
        // 0, so the resumed sync is not cut.
        server.cutAfter = 400_000
        val broken = syncNow()
        assertTrue(broken.toString(), broken.last().first is SyncFail)
        val breakPoint = io { BookDatabase.database.breakPointDao().getBreakPointList() }.single()
        assertEquals("epub/$md5/$md5.epub" to "download", breakPoint.filePath to breakPoint.state)
        val part = File(FileConfig.epubDir + md5, "$md5.epub").length()
        // The wide range allows for bytes still buffered or unwritten when the link dropped.
        assertTrue("$part", part in 300_000..900_000)

        val before = server.bytesToApp
        val resumed = syncNow().last().first
        assertTrue((resumed as? SyncFail)?.message.toString(), resumed is SyncComplete)
        // With a 400,000-byte part the bound is 650,000, below the 1,000,000 bytes a full download
        // of the archive would need.
        assertTrue("only the rest is fetched", server.bytesToApp - before < 1_000_000 - part + 50_000)
        assertEquals(1_000_000, File(FileConfig.epubDir + md5, "OEBPS/big.bin").length())
        // a later sync has nothing left to resume: it fetches no archive again
        assertTrue(syncNow().last().first is SyncComplete)
        // The resumed archive is removed after unzipping as well.
        assertFalse(File(FileConfig.epubDir + md5, "$md5.epub").exists())
    }
}
