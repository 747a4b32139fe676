package com.drabelix.reader.ui.core

import android.content.ClipboardManager
import android.view.KeyEvent
import com.drabelix.reader.config.Preferences
import com.drabelix.reader.ui.core.dialog.DictionaryDefinitionDialog
import android.view.MotionEvent
import android.speech.tts.TextToSpeech
import android.view.View
import com.drabelix.reader.ui.core.adapter.PlayAdapter
import com.drabelix.reader.ui.core.fragment.EpubPlayFragment
import com.drabelix.reader.util.SpeechUtils
import androidx.lifecycle.ViewModelProvider
import com.drabelix.reader.component.view.turn.TurnModel
import com.drabelix.reader.ui.core.enumType.ToolType
import com.drabelix.reader.ui.core.fragment.EpubToolFragment
import com.drabelix.reader.ui.core.viewModel.ToolViewModel
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.ui.core.adapter.EpubTableAdapter
import com.drabelix.reader.ui.core.dialog.EpubTableTitleEditDialog
import com.drabelix.reader.ui.core.fragment.EpubTableFragment
import com.drabelix.reader.ui.core.table.TableOfContentTool
import com.liaoinstan.springview.widget.SpringView
import nl.siegmann.epublib.domain.TOCReference
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.drabelix.reader.R
import com.drabelix.reader.ui.home.MainActivity
import android.os.Looper
import android.webkit.WebView
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.resetInstance
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.AppUtils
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
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The EPUB reader as the bookshelf opens it (route /core/reader/epub with bookMD5), on an EPUB the
 * test imports. The WebView does not render under Robolectric, so the tests check the page the
 * reader hands it.
 */
@RunWith(RobolectricTestRunner::class)
class EpubReadActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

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
    fun opensFirstChapterWithCssAndRestoresProgress() {
        val md5 = importEpub()
        val first = open(md5)
        val page = loaded(first)
        assertTrue(page.baseUrl.endsWith("/OEBPS/c1.xhtml"))
        assertTrue(page.data.contains("第一章正文1"))
        assertTrue("book css", page.data.contains("href=\"style.css\""))
        assertTrue("font css", page.data.contains("font.css?v="))
        assertTrue("custom css", page.data.contains("custom7.css"))
        // Every script and style sheet the page names is packaged as an asset.
        val assets = Regex("file:///android_asset/([\\w.]+)").findAll(page.data).map { it.groupValues[1] }.toList()
        assertTrue(assets.containsAll(listOf("reader.js", "editor.js", "turnPage.js", "reader.css")))
        assets.forEach { name -> first.get().assets.open(name).use { assertTrue(name, it.read() >= 0) } }

        // Second page of chapter 1, then leave: the progress is saved and the next opening shows it.
        first.get().agentWebInterface.turnPageListener!!.turnNext()
        idle()
        first.pause().stop().destroy()
        val again = loaded(open(md5))
        assertTrue(again.baseUrl.endsWith("/OEBPS/c1.xhtml"))
        assertTrue(again.data.contains("第一章正文25"))
        assertTrue(!again.data.contains("第一章正文1<"))
    }

    @Test
    fun turnsPagesAndChapters() {
        val md5 = importEpub()
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        val spring = activity.commonWebView.parent as SpringView
        // The JS bridge's turnNextPage: the second page of chapter 1.
        activity.agentWebInterface.turnNextPage()
        assertTrue(loaded(controller).data.contains("第一章正文25"))
        // Pull up at the end of the chapter: chapter 2, and the progress is saved.
        spring.listener.onLoadmore()
        val second = loaded(controller)
        assertTrue(second.baseUrl.endsWith("/OEBPS/c2.xhtml"))
        assertTrue(second.data.contains("第二章正文1"))
        waitFor("progress saved") { io { BookDatabase.database.bookDao().getBookByMD5(md5)!!.progression[0] } == 1 }
        controller.pause().stop().destroy()
        // Reopened in chapter 2, volume up (key paging on) goes back into chapter 1 at its last page.
        val again = open(md5)
        assertTrue(loaded(again).baseUrl.endsWith("/OEBPS/c2.xhtml"))
        val reader = again.get()
        UserUsageConfig.volumeKeyControlMode = 1
        assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
        val back = loaded(again)
        assertTrue(back.baseUrl.endsWith("/OEBPS/c1.xhtml"))
        assertTrue(back.data.contains("第一章正文25"))
        // Pull down, then the JS bridge's turnPrevPage at the first page: nothing before it.
        (reader.commonWebView.parent as SpringView).listener.onRefresh()
        assertTrue(loaded(again).data.contains("第一章正文1<"))
        reader.agentWebInterface.turnPrevPage()
        assertTrue(loaded(again).data.contains("第一章正文1<"))

    }

    @Test
    fun tableOfContentsJumpsAndEditsRewriteOpfAndNcx() {
        val md5 = importEpub()
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        val table = activity.supportFragmentManager.fragments.filterIsInstance<EpubTableFragment>().single()
        val list = table.binding.tableOfContents
        val adapter = list.adapter as EpubTableAdapter
        fun row(title: String): EpubTableAdapter.EditorTableViewHolder {
            val i = (0 until adapter.itemCount).first { (adapter.get(it).value as TOCReference).title == title }
            return adapter.onCreateViewHolder(list, 0).also { adapter.onBindViewHolder(it, i) }
        }
        fun titles() = (0 until adapter.itemCount).map { (adapter.get(it).value as TOCReference).title }
        assertEquals(listOf("第一章", "第二章"), titles().drop(1))
        // Expanding chapter 1 shows its section; tapping it loads its page and, once the page has
        // loaded, scrolls to its anchor.
        row("第一章").tableState.performClick()
        assertEquals(listOf("第一章", "第一节", "第二章"), titles().drop(1))
        row("第一节").tableTitle.performClick()
        val page = loaded(controller)
        assertTrue(page.data.contains("第一章正文25"))
        val viewModel = activity.epubViewModel
        assertEquals("s25", viewModel.location)
        activity.webViewClient.onPageFinished(activity.commonWebView, page.baseUrl)
        assertEquals(null, viewModel.location)

        val base = File(FileConfig.epubDir + md5, "OEBPS")

        fun written(check: (String, String) -> Boolean) = try {
            waitFor("opf and ncx written") { check(File(base, "content.opf").readText(), File(base, "toc.ncx").readText()) }
        } catch (e: AssertionError) { throw AssertionError(File(base, "content.opf").readText() + File(base, "toc.ncx").readText(), e) }
        // Add a blank chapter under chapter 2.
        row("第二章").checkBox.isChecked = true
        viewModel.changeCurrentTableTool(TableOfContentTool.TABLE_ADD)
        waitFor("chapter added") { titles().contains("未命名章节") }
        written { opf, ncx -> opf.contains("text_") && ncx.contains("未命名章节") && opf.contains("style.css") }
        assertTrue(base.listFiles()!!.any { it.name.startsWith("text_") && it.readText().contains("未命名章节") })
        // Rename it through the title dialog.
        row("未命名章节").tableEditTitle.performClick()
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<EpubTableTitleEditDialog>().single()
        dialog.binding.tableTitleEdit.setText("新的一章")
        dialog.binding.submit.performClick()
        written { _, ncx -> ncx.contains("新的一章") && !ncx.contains("未命名章节") }
        // Drag chapter 2 above chapter 1 (the list's ItemTouchHelper callback).
        val drag = EpubTableFragment::class.java.getDeclaredField("tableTouchCallback").apply { isAccessible = true }.get(table) as ItemTouchHelper.Callback
        val chapter2 = row("第二章")
        assertTrue(drag.onMove(list, chapter2, row("第一章")))
        drag.clearView(list, chapter2)
        written { opf, ncx -> ncx.indexOf("第二章") in 0 until ncx.indexOf("第一章") && opf.indexOf("c2.xhtml\"/>") < opf.indexOf("idref=\"item_") }
        // Remove chapter 1 with its section: its file stays listed in the manifest.
        row("第二章").checkBox.isChecked = false
        row("第一章").checkBox.isChecked = true

        viewModel.changeCurrentTableTool(TableOfContentTool.TABLE_REMOVE)
        written { opf, ncx -> !ncx.contains("第一章") && ncx.contains("新的一章") && opf.contains("style.css") && opf.contains("c1.xhtml") && opf.contains("<opf:itemref") }


    }

    @Test
    fun imageToolSetsCoverAndEditsAreSavedIntoTheChapter() {
        val md5 = importEpub()
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        val chapter = File(FileConfig.epubDir + md5, "OEBPS/c1.xhtml")
        // Tapping an image (JS imgClick) opens the image tool; "as cover" makes it the book cover.
        activity.agentWebInterface.imgClick("插图", "file://" + File(chapter.parentFile, "pic.png").path, 10, 10)
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        window.contentView.findViewById<View>(R.id.img_as_cover)!!.performClick()
        assertTrue(!window.isShowing)
        waitFor("cover saved") { io { BookDatabase.database.bookDao().getBookByMD5(md5)!!.cover } == "epub/$md5/OEBPS/pic.png" }
        // In-place editing: the page the JS hands back (getHtml) is written into the chapter file.
        val edited = loaded(controller).data.replace("第一章正文3<", "改过的第三段<")
        activity.agentWebInterface.getHtml(edited)
        waitFor("chapter saved") { chapter.readText().contains("改过的第三段") }
        assertTrue(chapter.readText().contains("第一章正文25"))
        assertTrue(!chapter.readText().contains("android_asset"))
    }

    @Test
    fun copyPasteAndDictionary() {
        val controller = open(importEpub())
        loaded(controller)
        val activity = controller.get()
        val web = activity.commonWebView
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        // Copy: the selection arrives from evaluateJavascript as a JSON string.
        web.textCopiedListener!!.text("\"天亮了\"")
        assertEquals("天亮了", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Paste hands the clipboard text on to the page.
        var pasted: String? = null
        web.textPastListener!!.paste { pasted = it }
        assertEquals("天亮了", pasted)
        // Dictionary off: the external dictionary app is asked.
        Preferences.dictionaryUseBuildIn = false
        web.textDictListener!!.text("\"天亮\"")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("bluedict.intent.action.FLOATSEARCH", intent.action)
        assertEquals("天亮", intent.getStringExtra("EXTRA_QUERY"))
        // Built-in dictionary on: the definition dialog opens on the word.
        Preferences.dictionaryUseBuildIn = true
        web.textDictListener!!.text("\"天亮\"")
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DictionaryDefinitionDialog>().single()
        assertEquals("天亮", dialog.requireView().findViewById<android.widget.EditText>(R.id.input)!!.text.toString())
    }

    @Test
    fun leavingTheReaderRecordsReadingTime() {
        val controller = open(importEpub())
        loaded(controller)
        Thread.sleep(5)
        controller.pause()
        waitFor("statistic written") { io { BookDatabase.database.statisticDao().getStatisticList() }.isNotEmpty() }
        val row = io { BookDatabase.database.statisticDao().getStatisticList() }.single()
        assertTrue(row.startTime < row.endTime)
    }

    @Test
    fun readerSettingsFontSizeAndTurnMode() {
        val md5 = importEpub()
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        val tools = ViewModelProvider(activity)[ToolViewModel::class.java]
        val toolFragment = activity.supportFragmentManager.fragments.filterIsInstance<EpubToolFragment>().single()
        // Font tool: the slider sets the book's font size; letting go saves it and resizes the page.
        tools.setCurrentToolType(ToolType.FONT_READER_TOOL)
        idle()
        val slider = toolFragment.fontWindow!!.binding.seekBar
        slider.layout(0, 0, 710, 40)
        fun touch(action: Int, x: Float) = slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20f, 0))
        touch(MotionEvent.ACTION_DOWN, 350f)
        touch(MotionEvent.ACTION_UP, 350f)
        val size = activity.epubViewModel.epub.fontSize
        assertTrue("$size", size in 30..42)
        assertEquals(size, activity.commonWebView.settings.defaultFontSize)
        waitFor("font size saved") { io { BookDatabase.database.epubDao().getEpubByMD5(md5)!!.fontSize } == size }
        // Setting tool: horizontal turning is stored, handed to the page, and later pages are laid out for it.
        UserUsageConfig.currentTurnModel = TurnModel.TurnVertical
        tools.setCurrentToolType(ToolType.SETTING)
        idle()
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.turn_page_mode_horizontal)!!.performClick()

        assertEquals(TurnModel.TurnHorizontal, UserUsageConfig.currentTurnModel)
        assertEquals("javascript:pageManager.handleLeftRightMode()", shadowOf(activity.commonWebView as WebView).lastEvaluatedJavascript)
        activity.agentWebInterface.turnNextPage()
        assertTrue(loaded(controller).data.contains("class=\"page-lr\""))
    }

    @Test
    fun readAloudSpeaksThePageSentenceBySentence() {
        val controller = open(importEpub())
        loaded(controller)
        val activity = controller.get()
        ViewModelProvider(activity)[ToolViewModel::class.java].setCurrentToolType(ToolType.TTS_READER_TOOL)
        val play = activity.supportFragmentManager.fragments.filterIsInstance<EpubPlayFragment>().single()
        val sentences = play.requireView().findViewById<RecyclerView>(R.id.sentence_list)!!.adapter as PlayAdapter
        waitFor("sentences") { sentences.sentences.isNotEmpty() }
        val firstPage = sentences.sentences.toList()
        assertTrue(firstPage.first().contains("第一章正文1"))
        // Play: each sentence is spoken when the one before is done, then the next page follows.
        play.requireView().findViewById<View>(R.id.btn_play)!!.performClick()
        // The engine reports each sentence done at once, so reading runs on to the book's last sentence.
        val engine = SpeechUtils::class.java.getDeclaredField("textToSpeech").apply { isAccessible = true }
        waitFor("read to the end") { shadowOf(engine.get(SpeechUtils) as TextToSpeech).lastSpokenText == "第二章正文3" }

        assertTrue(loaded(controller).baseUrl.endsWith("/OEBPS/c2.xhtml"))
        assertEquals(listOf("第二章正文1", "第二章正文2", "第二章正文3"), sentences.sentences)


    }

    // ---- helpers ----





    /** Writes a two-chapter EPUB (chapter 1 is two pages long) and imports it like the bookshelf. */
    private fun importEpub(): String {
        val epub = tmp.newFile("book.epub")
        ZipOutputStream(epub.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>测试之书</dc:title><dc:language>zh</dc:language><dc:identifier id="id">b1</dc:identifier></metadata>
                <manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="css" href="style.css" media-type="text/css"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="c2.xhtml" media-type="application/xhtml+xml"/></manifest>
                <spine toc="ncx"><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>测试之书</text></docTitle><navMap>
                <navPoint id="n1" playOrder="1"><navLabel><text>第一章</text></navLabel><content src="c1.xhtml"/><navPoint id="n2" playOrder="2"><navLabel><text>第一节</text></navLabel><content src="c1.xhtml#s25"/></navPoint></navPoint>
                <navPoint id="n3" playOrder="3"><navLabel><text>第二章</text></navLabel><content src="c2.xhtml"/></navPoint></navMap></ncx>""")
            put("OEBPS/style.css", "p { color: #333; }")
            put("OEBPS/c1.xhtml", chapter("第一章", 25))
            put("OEBPS/c2.xhtml", chapter("第二章", 3))
        }
        val model = ImportBookViewModel()
        var done = false
        model.importState.observeForever { if (it is ImportSuccess) done = true }
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        waitFor("import") { done }
        val md5 = Md5Utils.getMd5String(epub)
        // A custom style sheet chosen for this book (EpubEditCssFragment stores its id).
        io {
            val row = BookDatabase.database.epubDao().getEpubByMD5(md5)!!
            row.cssIds = listOf(7L)
            BookDatabase.database.epubDao().insertEpubList(listOf(row))
        }
        return md5
    }

    private fun chapter(title: String, paragraphs: Int) =
        """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>$title</title><link rel="stylesheet" type="text/css" href="style.css"/></head><body>""" +
            (1..paragraphs).joinToString("") { "<p id=\"s$it\">${title}正文$it</p>" } + "</body></html>"

    /** Taps the book's cover on the bookshelf and starts the reader the tap asks for. */
    private fun open(md5: String): ActivityController<EpubReadActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val shelf = main.get().findViewById<RecyclerView>(R.id.bookshelf)!!
        waitFor("book on the shelf") { shelf.measure(0, 0); shelf.layout(0, 0, 1080, 1920); shelf.childCount > 0 }
        shelf.getChildAt(0).findViewById<View>(R.id.cover)!!.performClick()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(EpubReadActivity::class.java.name, intent.component!!.className)
        assertEquals(md5, intent.getStringExtra("bookMD5"))
        main.pause().stop().destroy()
        return Robolectric.buildActivity(EpubReadActivity::class.java, intent).setup()
    }


    /** The page last handed to the reader's web view, once there is one. */
    private fun loaded(controller: ActivityController<EpubReadActivity>): Page {
        var page: Page? = null
        waitFor("page loaded") {
            val a = controller.get()
            val web = runCatching { a.commonWebView }.getOrNull() as WebView?
            page = web?.let { shadowOf(it).lastLoadDataWithBaseURL }?.let { Page(it.baseUrl, it.data) }
            page != null
        }
        return page!!
    }

    data class Page(val baseUrl: String, val data: String)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertTrue(what, done())
    }

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
