/*
 * Drives the share flow under Robolectric. Before each test, an upload server is started on a free
 * local port and its URL is written to Preferences. The test then goes from the Storage tab's more
 * menu to ShareFragment and answers the document picker with a content URI backed by a freshly
 * written EPUB. It waits for the success toast, then reads back what the server kept: one upload
 * record whose MD5 and title match the file, and the book and cover bytes stored under books/<md5>
 * and books/<md5>.cover.
 */
package com.drabelix.reader.ui.menu.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.idleUntil
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.ui.importFile.ImportBookViewModelTest.Companion.writeEpub
import com.drabelix.reader.util.Md5Utils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.nio.file.Files

/** Sharing an EPUB: the book and its cover go up to the upload server, which keeps both. */
@RunWith(RobolectricTestRunner::class)
class ShareFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, so each test begins with an empty upload list, and
     * single() below passes only if exactly one upload arrived.
     */
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        // Port 0 lets the OS pick a free port. The URL goes into Preferences before the activity
        // is built, so the upload the test sets off is sent to this server.
        server = StandInServer(Files.createTempDirectory("server").toFile()).start("127.0.0.1", 0)
        Preferences.serverUploadUrl = server.url
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun uploadsEpubWithCover() {
        // The Storage tab's more menu opens the share screen over the tabs.
        UserUsageConfig.isAgreePolicy = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each click first sleeps 310 ms, past the anti-shake interval of the buttons, then drains
        // the main looper so the popup or fragment the click opens exists before the next lookup.
        fun click(view: View) { Thread.sleep(310); view.performClick(); shadowOf(Looper.getMainLooper()).idle() }
        click(activity.findViewById(R.id.nav_storage)!!)
        click(activity.findViewById(R.id.btn_more)!!)
        // RecyclerView creates its rows only when laid out, so the popup's list is measured and
        // laid out by hand before getChildAt can return a row.
        val menu = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        // The fourth row of the more menu is the one that opens the share screen; if the menu
        // order changes, the cast below fails.
        click(menu.getChildAt(3))
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.import_fragment_container) as ShareFragment

        // Flag 0 is Base64.DEFAULT. The decoded bytes are written into the EPUB as its cover and
        // later compared with the cover the server stored.
        val cover = android.util.Base64.decode(PNG_1X1, 0)
        // The file must exist before the picker result arrives, because the registered supplier
        // opens a stream on it each time the app reads the URI.
        val epub = File(FileConfig.cacheShare, "shared.epub").also { writeEpub(it, "Shared", cover) }
        fragment.binding.uploadBook.performClick()
        // The upload button starts the document picker for a result; the test checks the intent's
        // action and then answers that same intent.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)
        val uri = Uri.parse("content://com.drabelix.reader.fileprovider/share/shared.epub") // FileProvider names it, the stream is the file
        shadowOf(activity.contentResolver).registerInputStreamSupplier(uri) { epub.inputStream() }
        // Delivering RESULT_OK with the URI as data starts the upload, which runs asynchronously,
        // hence the wait for the toast below.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))

        idleUntil { ShadowToast.getTextOfLatestToast() == "上传成功" }
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast())
        // The server keys the stored book by this MD5. The expected title "shared" matches the
        // file name without its extension, not the "Shared" passed to writeEpub.
        val md5 = Md5Utils.getMd5String(epub)
        val kept = server.uploads().single()
        assertEquals(md5, kept.get("fileMd5").asString)
        assertEquals("shared", kept.get("fileTitle").asString)
        assertTrue(server.file("books/$md5").readBytes().contentEquals(epub.readBytes()))
        assertTrue(server.file("books/$md5.cover").readBytes().contentEquals(cover))
    }

    /**
     * Base64 text of the cover image that the EPUB is built with.
     */
    private companion object {
        const val PNG_1X1 = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
    }
}
