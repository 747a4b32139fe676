/*
 * Builds picker results as content URIs served by Robolectric's ShadowContentResolver: an input
 * stream supplier gives the bytes and a cursor gives the display name. tapMore opens
 * MainActivity's more menu and clicks an item by its position. pick then answers the picker
 * request that item started and returns the single MIME type it asked for. book() polls the
 * database until a title appears. The steps must run in order: the TXT import copies its file into
 * FileConfig.webDownload, and the last step registers that copy in MediaStore for the phone import
 * to list.
 */
package com.drabelix.reader.ui.home

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.importFile.ImportFragment
import com.drabelix.reader.ui.importFile.ImportFragmentTest
import com.drabelix.reader.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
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
import java.io.File

/** "从系统导入" and "添加TXT" from MainActivity's more menu: the picked file is copied, then imported by its type. */
@RunWith(RobolectricTestRunner::class)
class ImportFileTest {

    @get:Rule
    val freshDatabase = FreshDatabase()

    private val app = RuntimeEnvironment.getApplication()

    /** A document the picker hands back, named [name], with [text] as its content. */
    private fun document(name: String, text: String): Uri {
        // Each name gets its own URI, so several documents can be registered in one test.
        val uri = Uri.parse("content://documents/$name")
        // The supplier is called on each open, so every read gets a fresh stream.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { text.byteInputStream() }
        // The cursor has one row and answers only DISPLAY_NAME, at column 0; getString returns the
        // name whatever column is asked.
        shadowOf(app.contentResolver).setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getString(columnIndex: Int) = name
            override fun close() = Unit
        })
        return uri
    }

    private fun MainActivity.tapMore(menuItem: Int) {
        Thread.sleep(310) // past the anti-shake interval of the buttons
        findViewById<View>(R.id.btn_more)!!.performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!
        // measure(0, 0) gives unspecified specs; the layout creates the menu rows as children, so
        // getChildAt can reach them.
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        // Positions as used below: 0 is the phone import, 1 "从系统导入" and 2 "添加TXT".
        menu.getChildAt(menuItem).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun MainActivity.pick(menuItem: Int, uri: Uri): String {
        tapMore(menuItem)
        // Removes the pending request from the queue, so each pick answers its own request.
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        // single fails if the picker asked for more than one MIME type.
        return request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.single()
    }

    private fun book(title: String): Book? {
        // Gives up after 20 s and returns null, so the caller's !! fails.
        val end = System.currentTimeMillis() + 20_000
        var book: Book? = null
        while (book == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // Runs the import's main-thread work between polls.
            ShadowLooper.idleMainLooper()
            // Titles carry no extension: "小说.txt" is stored as the book "小说".
            book = runBlocking(Dispatchers.IO) { BookDatabase.database.bookDao().getBookList() }.firstOrNull { it.title == title }
        }
        return book
    }

    @Test
    fun pickedFilesAreCopiedAndImportedByTypeAndOtherTypesRefused() {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        UserUsageConfig.isAgreePolicy = true
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()

            // Item 2 asks only for text/plain; the file is imported as TXT and copied to
            // webDownload.
            assertEquals("text/plain", activity.pick(2, document("小说.txt", "第一章 开始\n正文\n")))
            assertEquals(Book.BookType.TXT, book("小说")!!.bookType)
            assertTrue(File(FileConfig.webDownload, "小说.txt").exists())

            assertEquals("*/*", activity.pick(1, document("笔记.md", "# 笔记")))
            assertEquals(Book.BookType.MD, book("笔记")!!.bookType)

            // A .doc name is refused: the wait below ends on the refusal toast or after 5 s.
            activity.pick(1, document("表格.doc", "doc"))
            val end = System.currentTimeMillis() + 5_000
            while (ShadowToast.getTextOfLatestToast() != "不支持导入此类型文件" && System.currentTimeMillis() < end) {
                Thread.sleep(20)
                ShadowLooper.idleMainLooper()
            }
            assertEquals("不支持导入此类型文件", ShadowToast.getTextOfLatestToast())

            // 从手机导入 after them: the import screen stays open and lists the phone's books.
            Robolectric.setupContentProvider(ImportFragmentTest.SharedStorage::class.java, MediaStore.AUTHORITY)
            // The new MediaStore row's _data is the TXT copy made above, which is why this step
            // has to come after that import.
            app.contentResolver.insert(MediaStore.Files.getContentUri("external"), ContentValues().apply { put("_data", File(FileConfig.webDownload, "小说.txt").path) })
            activity.tapMore(0)
            // The import fragment's list holds exactly that one book.
            waitFor("the phone's book listed") {
                (activity.supportFragmentManager.findFragmentById(R.id.import_fragment_container) as? ImportFragment)?.view?.findViewById<RecyclerView>(R.id.book_list)?.adapter?.itemCount == 1
            }
        }
    }
}
