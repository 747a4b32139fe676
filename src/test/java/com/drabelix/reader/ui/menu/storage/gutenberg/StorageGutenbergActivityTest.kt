/*
 * Drives StorageGutenbergActivity against a local GutenbergSite whose pages hold two books. setUp
 * points Preferences.gutenbergHost at the site; tearDown restores the saved host and closes the
 * site, so later tests keep the original host. The test opens the screen from the Storage tab and
 * checks the random list. It then searches twice, loads a second page, opens a book's details,
 * downloads its first file and waits for the book to appear in the database.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.databinding.ItemGutenbergBookBinding
import com.drabelix.reader.databinding.ItemGutenbergFileBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.idleUntil
import com.drabelix.reader.ui.home.MainActivity
import gutenberg.GutenbergSite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Project Gutenberg from the Storage tab, against the stand-in site (two books a page): random
 * books on open, a search and its next page, a book's details with its files, and an EPUB
 * downloaded onto the bookshelf.
 */
@RunWith(RobolectricTestRunner::class)
class StorageGutenbergActivityTest {
    private val site = GutenbergSite(pageSize = 2)
    /**
     * Read when the test instance is built, before setUp overwrites the preference, so tearDown
     * can put the original back.
     */
    private val host = Preferences.gutenbergHost

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        Preferences.gutenbergHost = site.url
    }

    @After
    fun tearDown() {
        Preferences.gutenbergHost = host
        site.close()
    }

    /**
     * Waits up to 20 s until the adapter holds exactly count items, then lays the list out so
     * those items exist as child views.
     */
    private fun RecyclerView.children(count: Int): List<View> {
        idleUntil(20_000) { adapter!!.itemCount == count }
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Reads only the rows laid out at this moment without waiting, which is why assertTitles polls
     * it.
     */
    private fun StorageGutenbergActivity.titles(): List<String> {
        val list = binding.gutenbergBookList
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { ItemGutenbergBookBinding.bind(list.getChildAt(it)).title.text.toString() }
    }

    private fun StorageGutenbergActivity.search(keyword: String) {
        binding.input.setText(keyword)
        binding.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /** Waits until the list shows the expected titles, then checks it does. */
    private fun StorageGutenbergActivity.assertTitles(expected: List<String>) {
        idleUntil(20_000) { titles() == expected }
        assertEquals(expected, titles())
    }

    @Test
    fun searchPagesOpenDetailsAndDownloadToShelf() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_storage)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.gutenberg)!!.performClick()
        val activity = Robolectric.buildActivity(
            StorageGutenbergActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ).setup().get()
        val catalogue = GutenbergSite.catalogue.map { it.title }
        // The random books are not known in advance, so the test checks only that there are two of
        // them and that both are in the site's catalogue.
        idleUntil(20_000) { activity.titles().size == 2 }
        assertTrue(catalogue.containsAll(activity.titles()))

        // A one-book search first, so the next list can't be mistaken for the random one.
        activity.search("whale")
        activity.assertTitles(listOf("Moby Dick; Or, The Whale"))
        activity.search("austen")
        // Two results fill one page; the third Austen book arrives only after the load-more call
        // below.
        activity.assertTitles(listOf("Pride and Prejudice", "Emma"))
        activity.binding.springView.listener.onLoadmore()
        activity.assertTitles(listOf("Pride and Prejudice", "Emma", "Persuasion"))

        Thread.sleep(310) // past the anti-shake interval of the rows
        // The second row is Emma, per the list just asserted, and its details are opened from the
        // recorded intent.
        activity.binding.gutenbergBookList.getChildAt(1).performClick()
        val details = Robolectric.buildActivity(
            StorageGutenbergDetailsActivity::class.java, shadowOf(activity).nextStartedActivity
        ).setup().get()
        // Three files are expected; children waits until the adapter holds all three before
        // binding them.
        val files = details.binding.files.children(3).map { ItemGutenbergFileBinding.bind(it) }
        assertEquals(listOf("epub(3.0)", "Plain Text UTF-8", "Read this book online: HTML"), files.map { it.title.text.toString() })
        assertEquals("Emma", details.binding.title.text.toString())
        assertEquals("Austen, Jane", details.binding.author.text.toString())
        assertEquals("158", details.binding.ebookNo.text.toString())

        // The first file is the EPUB. Its download ends with a row in the book list, which the
        // poll below waits for.
        files[0].download.performClick()
        // Runs each query on the IO dispatcher and blocks until it returns, so every call reads
        // the current shelf.
        val shelf = { runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookList() } }
        idleUntil(20_000) { shelf().isNotEmpty() }
        assertEquals(listOf("Emma"), shelf().map { it.title })
    }
}
