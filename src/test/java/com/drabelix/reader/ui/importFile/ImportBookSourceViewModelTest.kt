package com.drabelix.reader.ui.importFile

import android.os.Looper
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Book sources from a JSON file (the text importBookSource reads): every source of the list is
 * stored and reported back.
 */
@RunWith(RobolectricTestRunner::class)
class ImportBookSourceViewModelTest {
    @Before
    fun setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        resetInstance()
    }

    @After
    fun tearDown() {
        BookDatabase.database.close()
        resetInstance()
    }

    @Test
    fun importsJsonList() {
        var result: OptionResult<List<BookSource>>? = null
        ImportBookSourceViewModel().importSource(
            """ [{"bookSourceUrl":"https://a.example","bookSourceName":"A","searchUrl":"/s?q={{key}}"},
                {"bookSourceUrl":"https://b.example","bookSourceName":"B"}] """
        ) { result = it }
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("A", "B"), (result as OptionSuccess).data!!.map { it.bookSourceName })
        val stored = runBlocking(Dispatchers.IO) { BookDatabase.database.bookSourceDao().getBookSourceByUrl("https://a.example") }
        assertEquals("/s?q={{key}}", stored!!.searchUrl)
    }
}
