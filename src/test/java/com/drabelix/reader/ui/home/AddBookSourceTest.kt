package com.drabelix.reader.ui.home

import android.net.Uri
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.drabelix.crawler.data.webBook.CrawlSite
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Book sources added from the Storage tab's more menu, by URL (the URL dialog) and from a JSON
 * file (what the file picker hands on): the sources are stored and the toast tells how many; a URL that fails or
 * a file that is not JSON gives the error toast.
 */
@RunWith(RobolectricTestRunner::class)
class AddBookSourceTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val site = CrawlSite()
    private lateinit var activity: MainActivity

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = site.close()

    private fun byUrl(url: String): String {
        activity.actionAddSourceByUrl()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        dialog.getInputField().setText(url)
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        return importToast()
    }

    /** The picked file as the file picker's result hands it on (MainActivity.getJson -> importBookSource). */
    private fun fromFile(text: String): String {
        val file = tmp.newFile().apply { writeText(text) }
        runBlocking { importBookSource(activity, activity, Uri.fromFile(file)) }
        return importToast()
    }

    /** Waits for the toast that reports the import. */
    private fun importToast(): String {
        ShadowToast.reset()
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("导入书源") == true }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun storedNames() = runBlocking(Dispatchers.IO) {
        BookDatabase.database.bookSourceDao().getBookSourceList().map { it.bookSourceName }.sorted()
    }

    @Test
    fun byUrlAndFromFileStoreSourcesAndToastCount() {
        assertEquals("导入书源3", byUrl("${site.url}/sources.json"))
        assertEquals(listOf("Site A", "Site B", "Site C"), storedNames())
        runBlocking(Dispatchers.IO) { BookDatabase.database.clearAllTables() }
        assertEquals("导入书源3", fromFile(site.sourcesJson))
        assertEquals(listOf("Site A", "Site B", "Site C"), storedNames())
    }

    @Test
    fun badUrlOrBadJsonToastsError() {
        assertEquals("导入书源HTTP 404", byUrl("${site.url}/missing.json"))
        assertTrue(fromFile("[{\"bookSourceUrl\":").removePrefix("导入书源").contains("line 1"))
        assertEquals(emptyList<String>(), storedNames())
    }
}
