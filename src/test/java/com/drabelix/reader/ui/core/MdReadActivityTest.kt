package com.drabelix.reader.ui.core

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * A Markdown book imported and opened from the bookshelf (route "/core/reader/md"): shown in the read
 * view; in edit mode the format actions reach the editor's JS, and leaving edit mode saves the file.
 */
@RunWith(RobolectricTestRunner::class)
class MdReadActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Before
    fun setUp() = resetInstance()

    @After
    fun tearDown() {
        BookDatabase.database.close()
        resetInstance()
    }

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    @Test
    fun showsEditsFormatsAndSavesMd() {
        val md = tmp.newFile("notes.md").apply { writeText("# Title\nsome text") }
        val model = ImportBookViewModel()
        var imported = false
        model.importState.observeForever { if (it is ImportSuccess) imported = true }
        model.importMdBookList(listOf(ImportBook(FileUtils().getBookFileByPath(md.path), isImported = false)))
        idleUntil("imported") { imported }
        val md5 = Md5Utils.getMd5String(md)

        // The bookshelf: a tap on the book's cover starts the reader for its type.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shelf = main.get().findViewById<RecyclerView>(R.id.bookshelf)!!
        idleUntil("book on the shelf") { shelf.measure(0, 0); shelf.layout(0, 0, 1080, 1920); shelf.childCount > 0 }
        shelf.getChildAt(0).findViewById<View>(R.id.cover)!!.performClick()
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(md5, intent.getStringExtra("bookMD5"))
        main.pause().stop().destroy()
        val activity = Robolectric.buildActivity(MdReadActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.binding.mdReadView)
        idleUntil("shown") { web.lastLoadDataWithBaseURL?.data?.contains("some text") == true }
        assertEquals("file://${FileConfig.filesDir}md/$md5/notes.md", web.lastLoadDataWithBaseURL.baseUrl)

        activity.binding.typeChangeIcon.performClick()
        assertEquals(View.VISIBLE, activity.binding.mdEditView.visibility)
        assertEquals("javascript:openEdit()", web.lastEvaluatedJavascript)
        mapOf(
            TextFormatTool.BOLD to "bold()", TextFormatTool.ITALIC to "italic()",
            TextFormatTool.LIST_ORDER to "insertOrderedList()", TextFormatTool.LIST_DISORDER to "insertUnorderedList()",
            TextFormatTool.UNDO to "undo()", TextFormatTool.REDO to "redo()"
        ).forEach { (tool, js) ->
            activity.editorFormat(tool)
            assertEquals("javascript:$js", web.lastEvaluatedJavascript)
        }
        activity.editorFormat(TextFormatTool.INSERT_IMG)
        val png = tmp.newFile("a.png")
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))
        )
        idleUntil("image inserted") { web.lastEvaluatedJavascript.startsWith("javascript:insertHTML('<img") }
        val imgPath = Regex("src=\"(img/[0-9a-f]+\\.jpg)\"").find(web.lastEvaluatedJavascript)!!.groupValues[1]
        assertTrue(File(FileConfig.mdDir + md5, imgPath).exists())

        activity.binding.mdEditView.setText("# Title\nnew text")
        activity.binding.typeChangeIcon.performClick()
        val saved = File(FileConfig.mdDir + md5, "notes.md")
        idleUntil("saved") { saved.readText() == "# Title\nnew text" }
        assertEquals(View.VISIBLE, activity.binding.mdReadView.visibility)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("new text"))
        idleUntil("sync record") {
            runBlocking(Dispatchers.IO) { BookDatabase.database.fileSyncDao().getFileSyncByPath("md/$md5/notes.md") } != null
        }
    }
}
