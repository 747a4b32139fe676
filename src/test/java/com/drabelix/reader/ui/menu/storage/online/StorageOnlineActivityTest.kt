/*
 * Tests StorageOnlineActivity against a StandInServer holding twelve books: Book 1 to Book 11, and
 * one book that matches "reed" only through "Tom Reed". One test checks ten distinct books on
 * open, an empty result for the title search, and a single hit once the search type is switched to
 * 作者 through the popup. The other test checks that load-more after a search appends another page.
 */
package com.drabelix.reader.ui.menu.storage.online

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.databinding.ItemOnlineBookBinding
import com.drabelix.reader.databinding.ItemSearchTypeBinding
import com.drabelix.reader.idleUntil
import com.drabelix.reader.startStandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The online store against the stand-in server: random books on open, then search by keyword and type. */
@RunWith(RobolectricTestRunner::class)
class StorageOnlineActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandInServer()
        // Eleven titles contain "Book", which is more than the ten shown on open, so the keyword
        // search can return more than that first list.
        for (i in 1..11) server.addBook("Book $i", "Author $i", "history", "", "One", "text")
        // The only book matching "reed", and only through "Tom Reed", so a title search finds
        // nothing and an author search finds just this one.
        server.addBook("Salt and Iron", "Tom Reed", "history", "A forge.", "The Forge", "The bellows roared.")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Exact measure specs of 1000×20000 px give a tall layout; in these tests it holds every row
     * compared, up to the 22 after load-more.
     */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun titles(list: RecyclerView) = rows(list).map { ItemOnlineBookBinding.bind(it).title.text.toString() }

    @Test
    fun randomBooksThenSearchByKeywordAndType() {
        val activity = Robolectric.buildActivity(StorageOnlineActivity::class.java).setup().get()
        val binding = activity.binding
        idleUntil { titles(binding.lryBookList).size == 10 }
        val shown = titles(binding.lryBookList)
        // Ten titles, all different, all drawn from the twelve books added in setUp.
        assertEquals(10, shown.toSet().size)
        assertTrue(shown.all { it.startsWith("Book ") || it == "Salt and Iron" })

        // "reed" is no title
        binding.input.setText("reed")
        binding.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { titles(binding.lryBookList).isEmpty() }
        assertEquals(emptyList<String>(), titles(binding.lryBookList))

        // search type "author" from the drop-down, then the same keyword
        binding.searchType.performClick()
        val window = shadowOf(activity.application).latestPopupWindow
        // The popup's content view is itself the RecyclerView of search types; the option is
        // picked by its label, not its position.
        val options = rows(window.contentView as RecyclerView)
        options.first { ItemSearchTypeBinding.bind(it).title.text == "作者" }.performClick()
        assertEquals("作者", binding.typeTip.text.toString())
        // The input still holds "reed", so only the search type has changed since the empty
        // result.
        binding.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idleUntil { titles(binding.lryBookList).isNotEmpty() }
        assertEquals(listOf("Salt and Iron"), titles(binding.lryBookList))
    }

    @Test
    fun loadMoreAfterSearchAppendsNextPage() {
        val activity = Robolectric.buildActivity(StorageOnlineActivity::class.java).setup().get()
        val binding = activity.binding
        idleUntil { titles(binding.lryBookList).size == 10 }
        binding.input.setText("book")
        binding.input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The "book" search returns eleven matches before load-more is triggered directly through
        // the spring view's listener.
        idleUntil { titles(binding.lryBookList).size == 11 }
        binding.springView.listener.onLoadmore()
        // The stand-in answers every page with all 11 matches, so page 2 adds them again.
        idleUntil { titles(binding.lryBookList).size == 22 }
        assertEquals(22, titles(binding.lryBookList).size)
    }
}
