/*
 * Tests CrawlReadActivity against a local CrawlSite, building the reader from an intent that
 * carries the crawl book and the site's first source as JSON, or reaching it through a tap on the
 * bookshelf. Each test waits with assertShows. That helper polls page(), which reads the data last
 * passed to the web view found by reflection on its commonWebView field. Chapters are changed by
 * calling the play and table fragments' callbacks, key events and synthetic touches. Saved state
 * is checked by querying the Room DAOs through io(), off the main thread.
 */
package com.drabelix.reader.ui.core

import android.Manifest
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.ui.core.adapter.PlayAdapter
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.common.agentweb.CommonWebView
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.fragment.CrawlPlayFragment
import com.drabelix.reader.ui.core.fragment.CrawlToolFragment
import com.drabelix.reader.ui.core.viewModel.ToolViewModel
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.util.SpeechUtils
import com.drabelix.reader.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.robolectric.shadows.ShadowEnvironment
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.webBook.CrawlSite
import com.drabelix.reader.component.dialog.AlertDialog
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.core.fragment.CrawlTableFragment
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The crawled-book reader as the crawler search opens it (route /core/reader/crawl with crawlBook
 * and bookSource), on the test site. The WebView does not render under Robolectric, so the tests
 * check the page the reader hands it.
 */
@RunWith(RobolectricTestRunner::class)
class CrawlReadActivityTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own site, which
     * tearDown closes.
     */
    private val site = CrawlSite()
    /**
     * The first source in the site's JSON. Both open() and fromBookshelf() use it, and its URL
     * becomes crawlBook's origin.
     */
    private val source = Gson().fromJson(site.sourcesJson, Array<BookSource>::class.java)[0]
    /**
     * The bookUrl is also the key that the assertions pass to queryBookByMD5 and
     * getCrawlBookByUrl.
     */
    private val crawlBook = CrawlBook(bookUrl = "${site.url}/a/book/1", origin = source.bookSourceUrl, name = "Dragon A1", author = "Ann")

    @get:Rule
    val freshDatabase = FreshDatabase()

    @After
    fun tearDown() = site.close()

    @Test
    fun readsChapterThenNextPreviousAndTocJump() {
        val reader = open(crawlBook)
        assertShows(reader, "Line one of chapter 1")
        // The page must have no empty daan-p paragraph left over from the chapter's text.
        assertTrue("empty paragraph dropped", !page(reader)!!.contains("<p class=\"daan-p\"></p>"))
        // The callback is called directly, as the forward button would call it.
        reader.get().crawlPlayFragment!!.forwardCallback!!.invoke()
        assertShows(reader, "Line one of chapter 2")
        reader.get().crawlPlayFragment!!.rewindCallback!!.invoke()
        assertShows(reader, "Line one of chapter 1")
        // single() fails the test unless exactly one table fragment is attached.
        val table = reader.get().supportFragmentManager.fragments.filterIsInstance<CrawlTableFragment>().single()
        // The chapter list is zero-based, so index 2 is chapter 3.
        table.loadChapterCallback!!.invoke(reader.get().crawlViewModel.chapterList[2])
        assertShows(reader, "Line one of chapter 3")
        // The TOC's button adds the book to the shelf.
        Thread.sleep(310)
        table.binding.importBook.performClick()
        waitFor("on the shelf") { io { BookDatabase.database.bookDao().queryBookByMD5(crawlBook.bookUrl) } != null }
    }

    @Test
    fun addedOnBackThenReopensAtLastChapter() {
        val first = open(crawlBook)
        assertShows(first, "Line one of chapter 1")
        first.get().crawlPlayFragment!!.forwardCallback!!.invoke()
        assertShows(first, "Line one of chapter 2")
        // Back is sent as a key-down event. The AlertDialog it raises is confirmed below, which
        // puts the book on the shelf.
        first.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // The main looper is idled so the dialog fragment is attached before it is looked up.
        idle()
        first.get().supportFragmentManager.fragments.filterIsInstance<AlertDialog>().single().positiveBtn.performClick()
        waitFor("on the shelf") { io { BookDatabase.database.bookDao().queryBookByMD5(crawlBook.bookUrl) } != null }
        // The first reader is paused, stopped and destroyed before the shelf opens a second one.
        first.pause().stop().destroy()

        val second = fromBookshelf()
        assertShows(second, "Line one of chapter 2")
        second.get().crawlPlayFragment!!.forwardCallback!!.invoke()
        assertShows(second, "Line one of chapter 3")
        second.pause().stop().destroy()
        // progression[0] is the zero-based chapter index, so reading chapter 3 stores 2.
        waitFor("progress saved") { (io { BookDatabase.database.bookDao().queryBookByMD5(crawlBook.bookUrl) }?.progression?.firstOrNull()) == 2 }

        // Opening the reader again from the search extras also resumes at chapter 3.
        assertShows(open(crawlBook), "Line one of chapter 3")
    }

    @Test
    fun fontBackgroundAndReadAloudToolsApply() {
        val reader = open(crawlBook)
        assertShows(reader, "Line one of chapter 1")
        val activity = reader.get()
        val tools = ViewModelProvider(activity)[ToolViewModel::class.java]
        val toolFragment = activity.supportFragmentManager.fragments.filterIsInstance<CrawlToolFragment>().single()
        // A tap on the page shows the tool bar.
        (webView(reader) as CommonWebView).touchEventListener!!.onClick(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals(VisibleState.SHOW, toolFragment.toolViewModel.showBaseTool.value)
        // Font: letting go of the slider saves the size with the crawl book and resizes the page.
        tools.setCurrentToolType(ToolType.FONT_READER_TOOL)
        idle()
        val slider = toolFragment.fontWindow!!.binding.seekBar
        // The slider gets a 710 px width so the touches at x = 350 land near its middle.
        slider.layout(0, 0, 710, 40)
        fun touch(action: Int, x: Float) = slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20f, 0))
        touch(MotionEvent.ACTION_DOWN, 350f)
        touch(MotionEvent.ACTION_UP, 350f)
        val size = activity.crawlViewModel.crawlBook.fontSize
        // Only a range is checked. The test does not pin how the slider position maps to a size.
        assertTrue("$size", size in 30..42)
        assertEquals(size, webView(reader)!!.settings.defaultFontSize)
        waitFor("font size saved") { io { BookDatabase.database.crawlBookDao().getCrawlBookByUrl(crawlBook.bookUrl) }?.fontSize == size }
        // Background: a built-in colour is stored and painted behind the page.
        tools.setCurrentToolType(ToolType.BG_READER_TOOL)
        idle()
        // The background tool's window is the latest popup. Its list is measured and laid out
        // below so that its children exist.
        val colours = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<RecyclerView>(R.id.background_builtin_list)!!
        colours.measure(0, 0); colours.layout(0, 0, 1000, 200)
        // A position different from the stored one is chosen so the click has to change it: 2 when
        // it is 1, otherwise 1.
        val pick = if (UserUsageConfig.readBgCurrentColorPosition == 1) 2 else 1
        colours.getChildAt(pick).performClick()
        assertEquals(pick, UserUsageConfig.readBgCurrentColorPosition)
        // The viewer's background must be the colour stored at the chosen index.
        assertEquals(UserUsageConfig.readBgColors[pick], (activity.binding.bookViewer.background as ColorDrawable).color)
        // Read aloud: the chapter's sentences are spoken one after another, on into the next chapters.
        tools.setCurrentToolType(ToolType.TTS_READER_TOOL)
        val play = activity.supportFragmentManager.fragments.filterIsInstance<CrawlPlayFragment>().single()
        val sentences = play.requireView().findViewById<RecyclerView>(R.id.sentence_list)!!.adapter as PlayAdapter
        waitFor("sentences") { sentences.sentences.isNotEmpty() }
        assertTrue(sentences.sentences.first().contains("Line one of chapter 1"))
        play.requireView().findViewById<View>(R.id.btn_play)!!.performClick()
        // The private textToSpeech field is read through reflection on the SpeechUtils object
        // itself.
        val engine = SpeechUtils::class.java.getDeclaredField("textToSpeech").apply { isAccessible = true }
        // The engine's setup ends after the first sentence was asked for; that sentence is spoken then.
        shadowOf(engine.get(SpeechUtils) as TextToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
        // Reading only reaches chapter 3's second line by moving on through the following
        // chapters.
        waitFor("read to the end") { shadowOf(engine.get(SpeechUtils) as TextToSpeech).lastSpokenText?.contains("Line two of chapter 3") == true }
    }

    @Test
    fun aTapAfterADragShowsTheToolBar() {
        val reader = open(crawlBook)
        assertShows(reader, "Line one of chapter 1")
        val web = webView(reader)!!
        fun touch(action: Int, y: Float) = web.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, y, 0))
        // A short drag is no tap; a plain tap after it is one.
        touch(MotionEvent.ACTION_DOWN, 100f); touch(MotionEvent.ACTION_MOVE, 300f); touch(MotionEvent.ACTION_UP, 300f)
        // The test waits out the buttons' 300 ms anti-shake interval before the real tap.
        Thread.sleep(310)
        touch(MotionEvent.ACTION_DOWN, 100f); touch(MotionEvent.ACTION_UP, 100f)
        val toolFragment = reader.get().supportFragmentManager.fragments.filterIsInstance<CrawlToolFragment>().single()
        waitFor("tool bar shown") { toolFragment.toolViewModel.showBaseTool.value == VisibleState.SHOW }
    }

    /** Taps the crawled book's cover on the shelf of MainActivity and starts the reader it routes to. */
    private fun fromBookshelf(): ActivityController<CrawlReadActivity> {
        val app = RuntimeEnvironment.getApplication()
        // This route adds no bookSource extra the way open() does, so the test source is stored in
        // the database first.
        io { BookDatabase.database.bookSourceDao().insertBookSourceList(listOf(source)) }
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        UserUsageConfig.isAgreePolicy = true
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shelf = main.get().findViewById<RecyclerView>(R.id.bookshelf)!!
        // Exactly one item is expected: the book added earlier in the same test.
        waitFor("on the shelf") { shelf.adapter!!.itemCount == 1 }
        // The list is laid out so getChildAt(0) returns a bound row.
        shelf.measure(0, 0); shelf.layout(0, 0, 1000, 2000)
        assertEquals("Dragon A1", shelf.getChildAt(0).findViewById<TextView>(R.id.title)!!.text.toString())
        shelf.getChildAt(0).findViewById<View>(R.id.cover)!!.performClick()
        // peekNextStartedActivity leaves the intent queued, and the nextStartedActivity call below
        // takes it.
        waitFor("reader started") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrawlReadActivity::class.java.name, started.component!!.className)
        // MainActivity is torn down before the reader is built from the captured intent.
        main.pause().stop().destroy()
        return Robolectric.buildActivity(CrawlReadActivity::class.java, started).setup()
    }

    /** Starts the reader with the extras the crawler search passes. */
    private fun open(book: CrawlBook): ActivityController<CrawlReadActivity> =
        Robolectric.buildActivity(
            CrawlReadActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CrawlReadActivity::class.java)
                .putExtra("crawlBook", Gson().toJson(book)).putExtra("bookSource", Gson().toJson(source))
        ).setup()

    /** The page last handed to the reader's web view. */
    private fun page(reader: ActivityController<CrawlReadActivity>): String? =
        webView(reader)?.let { shadowOf(it).lastLoadDataWithBaseURL?.data }

    private fun webView(reader: ActivityController<CrawlReadActivity>): WebView? {
        // commonWebView is private to the activity, so it is made accessible before it is read.
        val field = CrawlReadActivity::class.java.getDeclaredField("commonWebView").apply { isAccessible = true }
        // Any failure reading the field gives null, so callers can poll before the view exists.
        return runCatching { field.get(reader.get()) }.getOrNull() as WebView?
    }

    /**
     * The awaited text doubles as the waitFor message, so a timeout names what never appeared.
     */
    private fun assertShows(reader: ActivityController<CrawlReadActivity>, text: String) =
        waitFor(text) { page(reader)?.contains(text) == true }

    /**
     * This runs every task queued on the main looper before returning.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
