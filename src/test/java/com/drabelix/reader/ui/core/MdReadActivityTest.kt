/*
 * Imports a Markdown file from a temporary folder through ImportBookViewModel, then opens
 * MdReadActivity with the intent the bookshelf tap produces. The file's content MD5 ties every
 * later step together: it names the directory the book is copied to, the base URL of the read
 * view, the image folder and the sync path. The type icon is clicked twice, first to enter edit
 * mode and then to leave it, and only the second click writes the editor's text back to the copied
 * file.
 */
package com.drabelix.reader.ui.core

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.drabelix.reader.FRAME_TIME
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.tapBookOnShelf
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.common.TextFormatTool
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import com.drabelix.reader.waitFor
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
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * A Markdown book imported and opened from the bookshelf (route "/core/reader/md"): shown in the read
 * view; in edit mode the format actions reach the editor's JS, a picked image goes into the edit view, and
 * leaving edit mode saves the file.
 */
@RunWith(RobolectricTestRunner::class)
class MdReadActivityTest {
    /**
     * A new directory for each test holds the source Markdown and the picked image, apart from the
     * app's own storage.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Test
    fun showsEditsFormatsAndSavesMd() {
        // Heading and body sit on separate lines, so the check for "some text" looks at body text
        // and not at the title.
        val md = tmp.newFile("notes.md").apply { writeText("# Title\nsome text") }
        val model = ImportBookViewModel()
        var imported = false
        // observeForever needs no lifecycle owner, so the flag can be set from any import state;
        // only ImportSuccess sets it.
        model.importState.observeForever { if (it is ImportSuccess) imported = true }
        model.importMdBookList(listOf(ImportBook(FileUtils().getBookFileByPath(md.path), isImported = false)))
        waitFor("imported", FRAME_TIME) { imported }
        // Hashes the file's content, so the same bytes give the same key that the shelf and reader
        // look up.
        val md5 = Md5Utils.getMd5String(md)

        // The bookshelf: a tap on the book's cover starts the reader for its type.
        val intent = tapBookOnShelf(md5, FRAME_TIME)
        val activity = Robolectric.buildActivity(MdReadActivity::class.java, intent).setup().get()
        // Robolectric's WebView does not render, so its shadow's record of the last loaded data
        // and evaluated JavaScript is what gets checked.
        val web = shadowOf(activity.binding.mdReadView)
        waitFor("shown", FRAME_TIME) { web.lastLoadDataWithBaseURL?.data?.contains("some text") == true }
        // With the copied file as base URL, relative paths such as the img/... sources added below
        // resolve inside the book's own directory.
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
            // Only the latest evaluated script is kept, so each tool is checked right after its
            // own call.
            assertEquals("javascript:$js", web.lastEvaluatedJavascript)
        }
        // The insert action starts a picker for result; the PNG written next is the answer handed
        // back to it.
        activity.editorFormat(TextFormatTool.INSERT_IMG)
        val png = tmp.newFile("a.png")
        // A 4x4 bitmap compressed at quality 100 gives a real, decodable PNG.
        png.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(
            shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png))
        )
        // the image goes into the edit view, whose text is saved
        val edit = activity.binding.mdEditView
        waitFor("image inserted", FRAME_TIME) { edit.text.toString().contains("<img class=\"daan-img\"") }
        // The stored image is named by a hex string ending in .jpg under img/, whatever the picked
        // file was called, e.g. src="img/3fa0.jpg".
        val imgPath = Regex("src=\"(img/[0-9a-f]+\\.jpg)\"").find(edit.text.toString())!!.groupValues[1]
        assertTrue(File(FileConfig.mdDir + md5, imgPath).exists())

        edit.text!!.append("\nnew text")
        // Taken before leaving edit mode, so the saved file is compared with exactly what the
        // editor held.
        val edited = edit.text.toString()
        activity.binding.typeChangeIcon.performClick()
        val saved = File(FileConfig.mdDir + md5, "notes.md")
        waitFor("saved", FRAME_TIME) { saved.readText() == edited }
        assertEquals(View.VISIBLE, activity.binding.mdReadView.visibility)
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("new text"))
        waitFor("sync record", FRAME_TIME) {
            // The sync record keys on the path relative to the files directory,
            // "md/<md5>/notes.md"; the query runs blocking on the IO dispatcher.
            runBlocking(Dispatchers.IO) { BookDatabase.database.fileSyncDao().getFileSyncByPath("md/$md5/notes.md") } != null
        }
    }
}
