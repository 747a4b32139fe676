/*
 * Runs OnlineReadActivity against a local StandInServer that is started before each test and
 * stopped after it. Books are added with addBook, whose returned id becomes the bookMD5 extra
 * "online-<id>". The reader is reached through the store list, through the bookshelf, or from an
 * intent built directly with the bookMD5, prefix and type extras. Shared helpers do the work a
 * device would do: rows() forces a layout so a RecyclerView has child views, click() waits out the
 * button debounce and drains the main looper, and page() reads the private web view by reflection
 * to get the last data handed to it.
 */
package com.drabelix.reader.ui.core

import android.Manifest
import android.graphics.drawable.BitmapDrawable
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.signInByPhone
import com.drabelix.reader.startStandInServer
import com.drabelix.reader.waitFor
import java.io.File
import android.media.MediaPlayer
import android.view.MotionEvent
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.common.agentweb.CommonWebView
import com.drabelix.reader.ui.core.fragment.OnlineToolFragment
import org.junit.Rule
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URL
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.ItemOnlineBookBinding
import com.drabelix.reader.databinding.ItemOnlineTableBinding
import com.drabelix.reader.ui.core.fragment.OnlineTableFragment
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.menu.storage.online.StorageOnlineActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/**
 * The online reader ("/core/reader/online") on a book of the stand-in server, opened from the online
 * store, added to the shelf from its table of contents and reopened from the bookshelf. The WebView
 * does not render under Robolectric, so the test checks the page the reader hands it.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineReadActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Assigned in setUp, so each test gets its own server and its own books.
     */
    private lateinit var server: StandInServer

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        server = startStandInServer()
    }

    /**
     * Runs even when a test fails; the chapter-fetch test has already stopped the server itself by
     * then.
     */
    @After
    fun tearDown() = server.stop()

    @Test
    fun opensFromStoreJumpsByTocAddsToShelfAndReopensFromBookshelf() {
        // After the title and three more book fields come chapter title and body pairs, here three
        // chapters.
        val id = server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.",
            "The Forge", "The bellows roared.", "The River", "Sparks rose over the river.", "The Town", "Smoke over the roofs.")
        val store = Robolectric.buildActivity(StorageOnlineActivity::class.java).setup().get()
        // The store list fills in asynchronously from the server, so the test waits for its first
        // rows.
        waitFor("store list") { rows(store.binding.lryBookList).isNotEmpty() }
        // single fails on zero or on several rows with this title.
        click(rows(store.binding.lryBookList).single { ItemOnlineBookBinding.bind(it).title.text == "Salt and Iron" })
        // The store row's click started the reader; its intent is taken and the reader built from
        // it.
        val reader = open(shadowOf(app).nextStartedActivity)
        assertShows(reader, "The bellows roared.")

        // jump by the table of contents to the third chapter, then add to the shelf from there
        val table = reader.get().supportFragmentManager.fragments.filterIsInstance<OnlineTableFragment>().single()
        val toc = table.binding.tableOfContents
        // The table lists the chapter titles in the order addBook received them.
        assertEquals(listOf("The Forge", "The River", "The Town"), rows(toc).map { ItemOnlineTableBinding.bind(it).tableTitle.text.toString() })
        // Row index 2 is "The Town", so the page must turn to that chapter's body.
        rows(toc)[2].findViewById<View>(R.id.table_title)!!.performClick()
        assertShows(reader, "Smoke over the roofs.")
        // The label reads "加入书架" while the book is not stored.
        assertEquals("加入书架", table.binding.importBook.text.toString())
        click(table.binding.importBook)
        // Once the book is stored the same button reads "移出书架".
        waitFor("on the shelf") { table.binding.importBook.text.toString() == "移出书架" }
        // on the shelf, back asks nothing
        reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Runs the work the key press posted, so any dialog it opens would already be in the
        // fragment list.
        idle()
        assertTrue(reader.get().supportFragmentManager.fragments.none { it is AlertDialog })
        // Takes the reader through pause, stop and destroy before the shelf opens it again.
        reader.pause().stop().destroy()

        // the bookshelf opens it again on the online route, at the chapter last read
        ShadowEnvironment.addExternalDir("sdcard")
        // Same setup as ImportFileTest uses for MainActivity: an external dir, storage permissions
        // and the agreed policy.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        UserUsageConfig.isAgreePolicy = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shelf = main.findViewById<RecyclerView>(R.id.bookshelf)!!
        waitFor("shelf row") { rows(shelf).any { it.findViewById<TextView>(R.id.title)?.text == "Salt and Iron" } }
        // Taps the cover of the one matching shelf row.
        rows(shelf).single { it.findViewById<TextView>(R.id.title)?.text == "Salt and Iron" }.findViewById<View>(R.id.cover)!!.performClick()
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the found intent is kept in
        // started and a later poll returning null does not lose it.
        waitFor("reader started") { (shadowOf(app).nextStartedActivity ?: started).also { started = it } != null }
        assertEquals(OnlineReadActivity::class.java.name, started!!.component!!.className)
        // The default of -1 would show that the type extra is missing; these are the extras the
        // other tests pass when opening the reader directly.
        assertEquals(listOf("online-$id", "online-", 0), listOf(started!!.getStringExtra("bookMD5"), started!!.getStringExtra("prefix"), started!!.getIntExtra("type", -1)))
        // The reopened reader shows the third chapter, not the first.
        assertShows(open(started!!), "Smoke over the roofs.")
    }

    @Test
    fun chapterFetchWithTheServerGoneShowsAnErrorAndKeepsThePage() {
        // Two chapters, so row 1 of the table has a chapter still to fetch.
        val id = server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.",
            "The Forge", "The bellows roared.", "The River", "Sparks rose over the river.")
        val reader = open(Intent(app, OnlineReadActivity::class.java)
            .putExtra("bookMD5", "online-$id").putExtra("prefix", "online-").putExtra("type", 0))
        assertShows(reader, "The bellows roared.")
        // Stopped after the first chapter is on the page, so the next fetch can't reach the
        // server.
        server.stop()
        val table = reader.get().supportFragmentManager.fragments.filterIsInstance<OnlineTableFragment>().single()
        rows(table.binding.tableOfContents)[1].findViewById<View>(R.id.table_title)!!.performClick()
        // The error toast begins with "程序错误".
        waitFor("error toast") { ShadowToast.getTextOfLatestToast()?.startsWith("程序错误") == true }
        // The failed fetch leaves the first chapter's page in the web view.
        assertTrue(page(reader)!!.contains("The bellows roared."))
    }

    @Test
    fun loggedInUserHearsTheTappedSentenceFromTheServer() {
        val id = server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.", "The Forge", "The bellows roared.")
        signInByPhone()
        // Points the storage URL at the server's /files path.
        Preferences.serverStorageUrl = server.url + "/files"
        // The provider answers every data source with a 1000 ms duration and no preparation delay,
        // so the shadow player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // The finally block signs out and clears the TTS model even when an assertion fails, so
        // later tests start without them.
        try {
            val reader = open(Intent(app, OnlineReadActivity::class.java)
                .putExtra("bookMD5", "online-$id").putExtra("prefix", "online-").putExtra("type", 0))
            assertShows(reader, "The bellows roared.")
            // a tap on the page shows the tool bar; its read-aloud tool opens the play panel
            val web = OnlineReadActivity::class.java.getDeclaredField("commonWebView").apply { isAccessible = true }.get(reader.get()) as CommonWebView
            // An ACTION_UP at (10, 10) goes straight to the listener's onClick.
            web.touchEventListener!!.onClick(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
            val tool = reader.get().supportFragmentManager.fragments.filterIsInstance<OnlineToolFragment>().single()
            assertEquals(VisibleState.SHOW, tool.toolViewModel.showBaseTool.value)
            // The tool is found by its position in level1, so a change in the bar's order changes
            // which tool this clicks.
            tool.binding.baseToolBar.binding.level1.getChildAt(2).performClick()
            idle()
            val play = reader.get().onlinePlayFragment!!
            // The switch is set directly rather than clicked.
            play.binding.onlineTts.isChecked = true
            waitFor("sentences") { rows(play.binding.sentenceList).isNotEmpty() }
            click(rows(play.binding.sentenceList)[0])

            // A lambda, so each call reads the field anew; it can be null until playback starts.
            val player = { (play.audioPlayUtils.javaClass.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(play.audioPlayUtils) as MediaPlayer?) }
            waitFor("playing") { player()?.isPlaying == true }
            val audio = reader.get().playViewModel.audios.single { it.text == "The bellows roared." }
            // The shadow keeps the data source it was given; equality with the audio's download
            // URL shows that URL is what plays.
            assertEquals(DataSource.toDataSource(audio.downloadUrl), shadowOf(player()!!).dataSource)
            // Reads the audio from the server; its first four bytes are the RIFF header.
            assertEquals("RIFF", String(URL(audio.downloadUrl).readBytes().copyOf(4)))
        } finally {
            UserUsageConfig.account = null
            UserUsageConfig.ttsModel = null
        }
    }

    @Test
    fun paperFromTheServerDownloadsAndBecomesThePageBackground() {
        // One chapter is enough; this test only checks the page background.
        val id = server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.", "The Forge", "The bellows roared.")
        server.addPaper("paper", "Mint", 0xFFD8EFE0.toInt())
        // Points the files URL at the server's /files path.
        Preferences.serverFilesUrl = server.url + "/files"
        val reader = open(Intent(app, OnlineReadActivity::class.java)
            .putExtra("bookMD5", "online-$id").putExtra("prefix", "online-").putExtra("type", 0))
        assertShows(reader, "The bellows roared.")
        val tool = reader.get().supportFragmentManager.fragments.filterIsInstance<OnlineToolFragment>().single()
        tool.binding.baseToolBar.binding.level1.getChildAt(1).performClick()
        // The background window exists only after the tool is clicked, so the test waits for it.
        waitFor("background window") { tool.backgroundWindow != null }
        val groups = tool.backgroundWindow!!.binding.backgroundGroupList
        waitFor("paper list") { groups.adapter != null }
        // The group list holds one group whose inner background_list holds the papers; the lambda
        // lays both out again on each call.
        val papers = { rows(rows(groups).single().findViewById<RecyclerView>(R.id.background_list)!!) }
        assertEquals("Mint", papers().single().findViewById<TextView>(R.id.background_title)!!.text.toString())

        papers().single().findViewById<View>(R.id.background_cover_mask)!!.performClick()
        // The cover mask is hidden once the download has finished.
        waitFor("downloaded") { papers().single().findViewById<View>(R.id.background_cover_mask)!!.visibility == View.GONE }
        papers().single().findViewById<View>(R.id.background_cover)!!.performClick()
        // The server's "paper" directory holds exactly one file, the one served.
        val paperFile = server.file("paper").listFiles()!!.single()
        // The downloaded copy must match the served file byte for byte.
        assertTrue(File(FileConfig.epubDir, "background").readBytes().contentEquals(paperFile.readBytes()))
        assertEquals(-2, UserUsageConfig.readBgCurrentColorPosition)
        waitFor("page background") { reader.get().binding.bookViewer.background is BitmapDrawable }
        // Sets the stored position back to 0 after the check.
        UserUsageConfig.readBgCurrentColorPosition = 0
    }

    @Test
    fun backOnABookThatFailedToLoadCanStillLeaveByAdd() {
        // No book with id 404 was added, so the load fails.
        val reader = open(Intent(app, OnlineReadActivity::class.java)
            .putExtra("bookMD5", "online-404").putExtra("prefix", "online-").putExtra("type", 0))
        // Any toast counts as the sign that loading failed.
        waitFor("load failed") { ShadowToast.getLatestToast() != null }
        reader.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        // Unlike a book on the shelf, back here opens an AlertDialog; its positive button is
        // clicked.
        click(reader.get().supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single().positiveBtn)
        // The reader is finishing after that click.
        assertTrue(reader.get().isFinishing)
    }

    /**
     * setup() drives create, start and resume; callers use get() for the activity.
     */
    private fun open(intent: Intent): ActivityController<OnlineReadActivity> =
        Robolectric.buildActivity(OnlineReadActivity::class.java, intent).setup()

    /**
     * Only children laid out within the 1000x20000 px box exist, so rows beyond that height would
     * be left out.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun click(view: View) {
        Thread.sleep(310) // past the anti-shake interval
        view.performClick()
        // Runs what the click posted on the main looper.
        idle()
    }

    /** The page last handed to the reader's web view. */
    private fun page(reader: ActivityController<OnlineReadActivity>): String? {
        val field = OnlineReadActivity::class.java.getDeclaredField("commonWebView").apply { isAccessible = true }
        // A null value or any failure reading the field gives null, so assertShows keeps waiting
        // instead of failing.
        val web = runCatching { field.get(reader.get()) }.getOrNull() as WebView? ?: return null
        return shadowOf(web).lastLoadDataWithBaseURL?.data
    }

    /**
     * Waits until the last loaded page contains the text.
     */
    private fun assertShows(reader: ActivityController<OnlineReadActivity>, text: String) =
        waitFor(text) { page(reader)?.contains(text) == true }

    /**
     * Runs every task queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
