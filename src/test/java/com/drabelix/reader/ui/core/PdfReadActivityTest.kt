package com.drabelix.reader.ui.core

import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.drabelix.reader.FRAME_TIME
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.tapBookOnShelf
import com.drabelix.reader.databinding.ItemPdfTableBinding
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.core.fragment.PdfTableFragment
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.BitmapUtils
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import com.drabelix.reader.waitFor
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A PDF imported and opened from the bookshelf (route "/core/reader/pdf"): its pages are rendered one
 * after another, its outline is the table of contents, an entry goes to its page, and that page is
 * saved and shown again on the next open.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRendererOnPdfBox::class, ShadowPdfRendererOnPdfBox.ShadowPage::class])
class PdfReadActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @get:Rule
    val freshDatabase = FreshDatabase()

    /** Five pages; the outline "One" -> page 1 and "Three" -> page 3. */
    private fun makePdf(): File {
        val file = tmp.newFile("book.pdf")
        PDDocument().use { doc ->
            repeat(5) { doc.addPage(PDPage()) }
            val outline = PDDocumentOutline()
            listOf("One" to 0, "Three" to 2).forEach { (title, page) ->
                outline.addLast(PDOutlineItem().apply { this.title = title; setDestination(doc.getPage(page)) })
            }
            doc.documentCatalog.documentOutline = outline
            doc.save(file)
        }
        return file
    }

    /** Opens the book from the bookshelf and waits until every page is rendered. */
    private fun open(md5: String): ActivityController<PdfReadActivity> {
        // The bookshelf: a tap on the book's cover starts the reader for its type.
        val intent = tapBookOnShelf(md5, FRAME_TIME)
        val controller = Robolectric.buildActivity(PdfReadActivity::class.java, intent).setup()
        waitFor("pages rendered", FRAME_TIME) { controller.get().pageList.size == 5 }
        return controller
    }

    @Test
    fun opensPdfGoesToOutlineEntryAndRestoresPage() {
        val pdf = makePdf()
        val model = ImportBookViewModel()
        var imported = false
        model.importState.observeForever { if (it is ImportSuccess) imported = true }
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(pdf.path), isImported = false))
        waitFor("imported", FRAME_TIME) { imported }
        val md5 = Md5Utils.getMd5String(pdf)

        val first = open(md5)
        val activity = first.get()
        assertEquals(5, activity.binding.bookViewer.adapter!!.itemCount)
        // Each page is an image file in the cache, decoding to a page taller than wide.
        val sizes = activity.pageList.map { BitmapUtils.getImageSize(activity, Uri.fromFile(it)) }
        assertTrue(sizes.all { it.width > 0 && it.height > it.width })

        // A tap on a page opens the table of contents.
        val viewer = activity.binding.bookViewer
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            viewer.dispatchTouchEvent(MotionEvent.obtain(0, 50, it, 100f, 100f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val table = activity.supportFragmentManager.fragments.filterIsInstance<PdfTableFragment>().single()
        val rows = table.binding.tableOfContents
        rows.measure(1000, 2000); rows.layout(0, 0, 1000, 2000)
        val titles = (0 until rows.adapter!!.itemCount).map {
            ItemPdfTableBinding.bind(rows.findViewHolderForAdapterPosition(it)!!.itemView).tableTitle
        }
        assertEquals(View.VISIBLE, table.binding.root.visibility)
        assertEquals(listOf("目录", "One", "Three"), titles.map { it.text.toString() })
        titles[2].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, activity.pdfViewModel.currentSpinePosition)

        // The save starts on the IO thread at pause; destroying at once could cancel it before it runs.
        first.pause()
        waitFor("progress saved", FRAME_TIME) {
            runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookByMD5(md5)!!.progression[0] } == 2
        }
        first.stop().destroy()

        val again = open(md5).get()
        assertEquals(2, again.pdfViewModel.currentSpinePosition)
        val pages = again.binding.bookViewer.layoutManager as LinearLayoutManager
        waitFor("saved page shown", FRAME_TIME) { pages.findViewByPosition(2) != null }
    }
}
