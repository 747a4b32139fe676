/*
 * Exercises the dictionary manager under Robolectric, opening it the way a user does: from
 * MainActivity's settings tab, by replaying the intent that tab started. Dictionaries are built on
 * disk with MdictFiles and imported through a faked document picker. The shadow content resolver
 * serves each file's bytes and display name, and the activity receives the picker's result
 * directly. Assertions read three things: the laid-out list rows, the rows stored through
 * BookDatabase (cleared before every test), and the look-up results from DictionaryViewModel. The
 * list helpers measure and lay out the RecyclerView each time they read it, so rows reflect the
 * current adapter state.
 */
package com.drabelix.reader.ui.menu.setting.dictionary

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.R
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Dictionary
import com.drabelix.reader.ui.home.MainActivity
import com.yanzhenjie.recyclerview.SwipeMenuView
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.DefaultItemTouchHelper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jsoup.nodes.Document
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DictionaryActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * A few arbitrary bytes stored as the image resource; the look-up test expects them back
     * inside a base64 data URI.
     */
    private val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)

    /**
     * Builds an encrypted .mdx with two entries in the cache dir. The hello definition refers to
     * img/hi.png, which only the .mdd built in zip() provides.
     */
    private fun mdx(name: String, title: String) = MdictFiles.write(
        File(app.cacheDir, name), title,
        mapOf("apple" to "<b>a fruit</b>".toByteArray(), "hello" to "<p>a greeting</p><img src=\"img/hi.png\">".toByteArray())
    )

    /** A zip holding an .mdx and its .mdd (an image, and a stylesheet the import extracts). */
    private fun zip(): File {
        // The .mdx is written as zipped/Zip.mdx under the cache dir, so it lands in this same
        // folder beside Zip.mdd.
        val dir = File(app.cacheDir, "zipped").apply { mkdirs() }
        val files = listOf(
            mdx("zipped/Zip.mdx", "Zip Dict"),
            MdictFiles.write(File(dir, "Zip.mdd"), "", mapOf("\\img\\hi.png" to png, "\\style.css" to "b{color:red}".toByteArray())),
        )
        // Entries are named by bare file name, so both files sit at the zip's top level.
        return File(app.cacheDir, "zip.zip").also { zip ->
            ZipOutputStream(zip.outputStream()).use { out -> files.forEach { out.putNextEntry(ZipEntry(it.name)); out.write(it.readBytes()) } }
        }
    }

    private fun View.click() {
        Thread.sleep(310) // past the anti-shake interval of the buttons
        performClick()
        // Lets handlers that the click posted to the main looper run before the caller checks
        // anything.
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) {
        // Waits up to 200 rounds of 25 ms, about 5 seconds, idling the main looper each round. The
        // final assert makes a timeout fail the test.
        repeat(200) { if (!done()) { Thread.sleep(25); ShadowLooper.idleMainLooper() } }
        assertTrue(done())
    }

    /** Settings tab of MainActivity → "dictionary management". */
    private fun openManager(): DictionaryActivity {
        UserUsageConfig.isAgreePolicy = true
        // Gives the shadow environment an external directory and the storage permission before any
        // activity starts.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.nav_setting)!!.click()
        main.findViewById<View>(R.id.dictionary_manage)!!.click()
        // Robolectric records the started intent instead of launching it, so the manager is built
        // here from that same intent.
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(DictionaryActivity::class.java, intent).setup().get()
    }

    private fun DictionaryActivity.list() = findViewById<SwipeRecyclerView>(R.id.dictionary_list)!!.apply {
        // The list is measured and laid out at a fixed 1000 by 2000. Without a layout pass the
        // RecyclerView has no child views and rows() would read nothing.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    private fun DictionaryActivity.rows(): List<String> =
        list().let { l -> (0 until l.childCount).map { l.getChildAt(it).findViewById<CheckBox>(R.id.title)!!.text.toString() } }

    private fun DictionaryActivity.import(file: File) {
        val uri = Uri.parse("content://documents/${file.name}")
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // A minimal cursor answers the display-name query. DISPLAY_NAME maps to column 0, where
        // every getString returns the file name; any other column is -1.
        shadowOf(app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getString(columnIndex: Int) = file.name
            override fun close() = Unit
        })
        // The row count is taken before importing, so the wait below can detect exactly one new
        // row.
        val count = rows().size
        findViewById<View>(R.id.dictionary_import)!!.click()
        // Hands RESULT_OK with the content URI back for the picker intent that the import button
        // started, as a document picker would.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        waitFor { rows().size == count + 1 }
    }

    /** Taps button [index] (0 edit, 1 delete) of the swipe menu of [row]. */
    private fun DictionaryActivity.menu(row: Int, index: Int) {
        // Collects every SwipeMenuView under the row, depth first.
        fun menus(v: View): List<SwipeMenuView> = when (v) {
            is SwipeMenuView -> listOf(v)
            is ViewGroup -> (0 until v.childCount).flatMap { menus(v.getChildAt(it)) }
            else -> emptyList()
        }
        // A row may contain more than one SwipeMenuView; the one with exactly two buttons is the
        // menu being tapped, and single() fails if there is not exactly one.
        val menu = menus(list().getChildAt(row)).single { it.childCount == 2 }
        menu.getChildAt(index).click()
    }

    /**
     * The DAO call runs on the IO dispatcher and blocks the test until it has the stored rows.
     */
    private fun stored() = runBlocking(Dispatchers.IO) { BookDatabase.database.dictionaryDao().getAllDictionary() }

    private fun DictionaryActivity.lookUp(dictionary: Dictionary, word: String): OptionResult<Pair<Dictionary, Document?>> {
        var result: OptionResult<Pair<Dictionary, Document?>>? = null
        ViewModelProvider(this)[DictionaryViewModel::class.java].findDocumentByInput(dictionary, word) { result = it }
        // Requires findDocumentByInput to have called back before it returns; otherwise result is
        // still null and !! throws.
        return result!!
    }

    @Before
    fun clearTables() = runBlocking(Dispatchers.IO) { BookDatabase.database.clearAllTables() }

    @Test
    fun importsMdxAndZipAndListsThemBeforeOnlineTranslation() {
        val activity = openManager()
        // A fresh manager lists only the built-in online-translation row.
        assertEquals(listOf("在线翻译"), activity.rows())
        activity.import(mdx("plain.mdx", "Plain Dict"))
        activity.import(zip())
        // The newest import is listed first, and the online row stays last.
        assertEquals(listOf("Zip Dict", "Plain Dict", "在线翻译"), activity.rows())
        val zipped = stored().single { it.dictionaryName == "Zip Dict" }
        // The stylesheet from the .mdd was extracted into the dictionary's base folder with its
        // content intact.
        assertEquals("b{color:red}", File(zipped.relativeBasePath, "style.css").readText())
    }

    @Test
    fun lookUpReturnsDefinitionWithMddResourcesInlined() {
        val activity = openManager()
        activity.import(zip())
        // Hello is capitalised while the stored key is hello, so this step expects a
        // case-insensitive match.
        val result = activity.lookUp(stored().single(), "Hello") as OptionSuccess
        val body = result.data!!.second!!.body()
        assertEquals("a greeting", body.selectFirst("p")!!.text())
        // The img src was replaced by a data URI of the .mdd bytes. Base64.DEFAULT also ends in a
        // line break, which the expected string includes.
        assertEquals("data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT), body.selectFirst("img")!!.attr("src"))
    }

    @Test
    fun unencryptedDictionaryImportsAndLooksUp() {
        val activity = openManager()
        // encrypted = false writes Encrypted="0" and leaves the key-block info unscrambled.
        activity.import(MdictFiles.write(File(app.cacheDir, "open.mdx"), "Open Dict", mapOf("apple" to "<b>a fruit</b>".toByteArray()), encrypted = false))
        val result = activity.lookUp(stored().single { it.dictionaryName == "Open Dict" }, "apple") as OptionSuccess
        assertEquals("a fruit", result.data!!.second!!.body().selectFirst("b")!!.text())
        // an empty Encoding attribute reads as UTF-8
        activity.import(MdictFiles.write(File(app.cacheDir, "blank.mdx"), "Blank Dict", mapOf("pear" to "<b>a fruit</b>".toByteArray()), encrypted = false, encoding = ""))
        val blank = activity.lookUp(stored().single { it.dictionaryName == "Blank Dict" }, "pear") as OptionSuccess
        assertEquals("a fruit", blank.data!!.second!!.body().selectFirst("b")!!.text())
    }

    @Test
    fun disableRenameReorderAndDeleteAreKeptAndHonoured() {
        val activity = openManager()
        activity.import(mdx("one.mdx", "One"))
        activity.import(mdx("two.mdx", "Two"))
        // Switched off: stored, and the look-up no longer uses it.
        activity.list().getChildAt(0).findViewById<CheckBox>(R.id.title)!!.isChecked = false
        waitFor { stored().single { it.dictionaryName == "Two" }.use.not() }
        // A disabled dictionary yields OptionError even for a word it holds.
        assertTrue(activity.lookUp(stored().single { it.dictionaryName == "Two" }, "apple") is OptionError)
        // Renamed through the swipe menu's edit button and its dialog.
        activity.menu(0, 0)
        // Tapping edit must have left exactly one rename dialog in the fragment manager.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DictionaryTitleEditDialog>().single()
        dialog.requireView().findViewById<EditText>(R.id.table_title_edit)!!.setText("Second")
        dialog.requireView().findViewById<View>(R.id.submit)!!.click()
        // Dragged: the first row moves below the second.
        val list = activity.list()
        // Reads SwipeRecyclerView's private mItemTouchHelper through reflection, so the move
        // listener can be called directly instead of simulating a drag gesture.
        val touch = SwipeRecyclerView::class.java.getDeclaredField("mItemTouchHelper").apply { isAccessible = true }.get(list) as DefaultItemTouchHelper
        touch.onItemMoveListener.onItemMove(list.getChildViewHolder(list.getChildAt(0)), list.getChildViewHolder(list.getChildAt(1)))
        ShadowLooper.idleMainLooper()
        // After the move the renamed row sits below One, and the online row is still last.
        assertEquals(listOf("One", "Second", "在线翻译"), activity.rows())
        // The new order must also reach the stored sort field, and not only the adapter.
        waitFor { stored().sortedBy { it.sort }.map { it.dictionaryName } == listOf("One", "Second", "在线翻译") }
        // Deleted: its files go, and it stays gone when the manager opens again.
        val second = stored().single { it.dictionaryName == "Second" }
        // Row 1 is now Second; index 1 is the delete button.
        activity.menu(1, 1)
        waitFor { activity.rows() == listOf("One", "在线翻译") }
        // The base path was read before deleting, because the stored row disappears with the
        // delete.
        assertFalse(File(second.relativeBasePath).exists())
        // The online entry cannot be deleted, and the app's files stay.
        activity.menu(1, 1)
        waitFor { ShadowToast.getTextOfLatestToast() == "在线翻译不能删除" }
        assertTrue(File(stored().single { it.dictionaryName == "One" }.relativeBasePath).exists())
        // Built without an intent, so the rows can only come from what was stored.
        val reopened = Robolectric.buildActivity(DictionaryActivity::class.java).setup()
        val again = reopened.get()
        waitFor { again.rows() == listOf("One", "在线翻译") }
        // A rename dialog still open when the screen is recreated (a rotation) closes instead of crashing.
        again.menu(0, 0)
        // Recreating the activity with the rename dialog open simulates a configuration change.
        reopened.recreate()
        assertTrue(reopened.get().supportFragmentManager.fragments.none { it is DictionaryTitleEditDialog })
    }
}
