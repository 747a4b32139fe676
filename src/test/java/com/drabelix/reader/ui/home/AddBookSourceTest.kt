package com.drabelix.reader.ui.home

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.drabelix.crawler.data.webBook.CrawlSite
import com.drabelix.reader.R
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.ui.importFile.ImportBookSourceViewModel
import com.drabelix.reader.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowToast

/**
 * Book sources added by URL (the URL dialog's callback): the sources are stored and the toast
 * tells how many; a URL that fails or text that is not JSON gives the error toast.
 */
@RunWith(RobolectricTestRunner::class)
class AddBookSourceTest {
    private val site = CrawlSite()

    @Before
    fun setUp() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        resetInstance()
    }

    @After
    fun tearDown() {
        site.close()
        BookDatabase.database.close()
        resetInstance()
    }

    private fun importAndWait(input: String): String {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
        activity.setTheme(R.style.Theme_Reader)
        ShadowToast.reset()
        ImportBookSourceViewModel().importSource(input, AddSourceByUrlCallback(MaterialDialog(activity)))
        val end = System.currentTimeMillis() + 10_000
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun storedNames() = runBlocking(Dispatchers.IO) {
        BookDatabase.database.bookSourceDao().getBookSourceList().map { it.bookSourceName }.sorted()
    }

    @Test
    fun byUrlStoresSourcesAndToastsCount() {
        assertEquals("导入书源3", importAndWait("${site.url}/sources.json"))
        assertEquals(listOf("Site A", "Site B", "Site C"), storedNames())
    }

    @Test
    fun badUrlOrBadJsonToastsError() {
        assertEquals("导入书源HTTP 404", importAndWait("${site.url}/missing.json"))
        assertTrue(importAndWait("[{\"bookSourceUrl\":").removePrefix("导入书源").contains("line 1"))
        assertEquals(emptyList<String>(), storedNames())
    }
}
