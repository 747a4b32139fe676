/*
 * Runs the import-from-phone screen end to end. SharedStorage is registered under the MediaStore
 * authority and seeded with seven files, and one of them is already a shelf book. MainActivity
 * opens ImportFragment, whose scan lists the rows. The test selects all rows, unticks one and
 * saves, while an observer on the activity-scoped ImportBookViewModel counts the progress dialogs
 * at each state. idleUntil drives the main looper throughout, because the scan, the import and the
 * shelf update finish asynchronously.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.ui.core.ShadowPdfRendererOnPdfBox
import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.R
import com.drabelix.reader.component.dialog.ProgressDialog
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.parser.mobi.MobiReaderTest
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.util.Md5Utils
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** "从手机导入" from MainActivity's more menu, over a MediaStore whose rows the test inserts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRendererOnPdfBox::class, ShadowPdfRendererOnPdfBox.ShadowPage::class])
class ImportFragmentTest {

    @get:Rule
    val freshDatabase = FreshDatabase()

    private val app = RuntimeEnvironment.getApplication()

    /** MediaStore's files table, answering the scan's own selection and order. */
    class SharedStorage : ContentProvider() {
        private val db by lazy { SQLiteDatabase.create(null).apply { execSQL("CREATE TABLE files(_data TEXT, title TEXT, date_modified INTEGER)") } }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            db.query("files", projection, selection, args, null, null, order)
        override fun insert(uri: Uri, values: ContentValues?): Uri { db.insert("files", null, values); return uri }
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Polls every 20 ms for up to 20 seconds, idling the main looper each time, then asserts so
     * that a timeout fails the test.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(condition())
    }

    /**
     * The 5000-pixel height leaves room for all six rows, so layout creates every child.
     */
    private fun RecyclerView.rows(): List<View> {
        measure(0, 0); layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Clicks, then runs what the click posted.
     */
    private fun click(view: View) {
        Thread.sleep(310) // past the anti-shake interval
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Searches child fragment managers too, keeping only dialogs that are added and not being
     * removed.
     */
    private fun progressDialogs(fm: FragmentManager): List<ProgressDialog> =
        fm.fragments.flatMap { f: Fragment -> (if (f is ProgressDialog && f.isAdded && !f.isRemoving) listOf(f) else emptyList()) + progressDialogs(f.childFragmentManager) }

    @Test
    fun scanListsBooksMarksShelfOnesAndImportsTheChosenWithOneDialog() {
        val sdcard = ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(SharedStorage::class.java, MediaStore.AUTHORITY)
        // Of the seven files, the .doc is not a book type, and 旧.epub is put on the shelf before
        // the screen opens.
        val files = listOf("甲.epub", "乙.txt", "丙.md", "丁.PDF", "戊.mobi", "旧.epub", "说明.doc").map { File(sdcard, it) }
        ImportBookViewModelTest.writeEpub(files[0], "甲书")
        files[1].writeText("第一章 起\n正文\n")
        files[2].writeText("# 丙")
        PDDocument().use { it.addPage(PDPage()); it.save(files[3]) }
        MobiReaderTest.writeMobi(files[4], "戊书", "<html><body><p>戊</p></body></html>")
        ImportBookViewModelTest.writeEpub(files[5], "旧书")
        files[6].writeText("doc")
        // date_modified is the index from 0 to 6, so newest first gives the .doc, then 旧, and so
        // on back to 甲.
        files.forEachIndexed { i, f ->
            app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply {
                // Rows show the title without its extension.
                put("_data", f.path); put("title", f.nameWithoutExtension); put("date_modified", i)
            })
        }
        runBlocking(Dispatchers.IO) {
            // The shelf row uses the file's MD5, which is how the scan can tell the file is
            // already on the shelf.
            BookDatabase.database.bookDao().insertBook(Book(Md5Utils.getMd5String(files[5]), "旧书", editable = false, operate = Operate(type = OperateType.CREATE)))
        }

        UserUsageConfig.isAgreePolicy = true
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val shelf = activity.findViewById<RecyclerView>(R.id.bookshelf)!!
            // Waits until the existing book is on the shelf, so the scan can compare against it.
            idleUntil { shelf.adapter!!.itemCount == 1 }
            activity.actionImport()
            ShadowLooper.idleMainLooper()
            val screen = activity.supportFragmentManager.findFragmentById(R.id.import_fragment_container) as ImportFragment
            val list = screen.requireView().findViewById<RecyclerView>(R.id.book_list)!!
            // Six of the seven files are listed.
            idleUntil { list.adapter!!.itemCount == 6 }
            // newest first; the .doc is not listed; the book already on the shelf is marked
            val rows = list.rows()
            assertEquals(listOf("旧", "戊", "丁", "丙", "乙", "甲"), rows.map { it.findViewById<CheckBox>(R.id.checkbox)!!.text.toString() })
            // The type is the lower-cased extension, so 丁.PDF shows "pdf".
            assertEquals(listOf("epub", "mobi", "pdf", "md", "txt", "epub"), rows.map { it.findViewById<TextView>(R.id.type)!!.text.toString() })
            assertEquals(listOf(true, false, false, false, false, false), rows.map { it.findViewById<View>(R.id.tip)!!.visibility == View.VISIBLE })

            screen.requireView().findViewById<CheckBox>(R.id.all_select_checkbox)!!.performClick()
            ShadowLooper.idleMainLooper()
            assertTrue(list.rows().all { it.findViewById<CheckBox>(R.id.checkbox)!!.isChecked })
            // Unticks row 0, the existing book, which leaves five to import.
            list.rows()[0].findViewById<CheckBox>(R.id.checkbox)!!.performClick() // not the one already on the shelf

            // Asking the provider with the activity as owner returns the same model the import
            // screen uses.
            val model = ViewModelProvider(activity)[ImportBookViewModel::class.java]
            val dialogsSeen = ArrayList<Int>()
            val percentages = ArrayList<Double>()
            // On each state this records how many progress dialogs are open. For a progress state
            // it reads the percentage of the one open dialog, and single() fails if there are none
            // or several.
            model.importState.observe(activity) {
                dialogsSeen.add(progressDialogs(activity.supportFragmentManager).size)
                if (it is ImportProgress) percentages.add(progressDialogs(activity.supportFragmentManager).single().progressBar.getProgressPercentage())
            }
            click(screen.requireView().findViewById(R.id.save)!!)
            // The import screen leaves its container once the save has finished.
            idleUntil { activity.supportFragmentManager.findFragmentById(R.id.import_fragment_container) == null }
            assertTrue("$dialogsSeen", dialogsSeen.all { it <= 1 })
            // The last progress shown is 100, and no progress dialog is left afterwards.
            assertEquals(100.0, percentages.last(), 1e-6)
            assertNull(progressDialogs(activity.supportFragmentManager).firstOrNull())

            idleUntil { shelf.adapter!!.itemCount == 6 }
            // Five imported books plus the existing one. EPUB and MOBI titles come from their
            // metadata, and the others come from the file name.
            assertEquals(setOf("甲书", "乙", "丙", "丁", "戊书", "旧书"), shelf.rows().map { it.findViewById<TextView>(R.id.title)!!.text.toString() }.toSet())
        }
    }
}
