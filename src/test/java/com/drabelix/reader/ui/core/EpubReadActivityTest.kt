package com.drabelix.reader.ui.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.OpenableColumns
import android.view.ActionMode
import androidx.appcompat.view.menu.MenuItemImpl
import android.view.DragEvent
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.component.view.css.CssAttrView
import com.drabelix.reader.component.view.css.CssTagView
import com.drabelix.reader.startStandInServer
import com.drabelix.reader.tapBookOnShelf
import com.drabelix.reader.ui.core.adapter.DictionaryDefinitionAdapter
import com.drabelix.reader.ui.common.agentweb.ActionModeTool
import com.drabelix.reader.ui.core.enumType.CssAttribute
import com.drabelix.reader.ui.core.fragment.EpubEditCssFragment
import com.drabelix.reader.ui.menu.setting.dictionary.DictionaryViewModel
import com.drabelix.reader.ui.menu.setting.dictionary.MdictFiles
import com.drabelix.reader.waitFor
import com.litao.slider.NiftySlider
import org.robolectric.fakes.BaseCursor
import org.robolectric.shadows.ShadowEnvironment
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
import android.os.Looper
import android.webkit.WebView
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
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

    @get:Rule
    val freshDatabase = FreshDatabase()

    @Test
    fun opensFirstChapterWithCssAndRestoresProgress() {
        val md5 = importEpub()
        val first = open(md5)
        val page = loaded(first)
        assertTrue(page.baseUrl.endsWith("/OEBPS/c1.xhtml"))
        assertTrue(page.data.contains("第一章正文1"))
        assertTrue("book css", page.data.contains("href=\"style.css\""))
        assertTrue("font css", page.data.contains("font.css?v="))
        assertTrue("custom css", page.data.contains("custom0.css"))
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
        // Quitting the table unticks all: chapter 2, still ticked from the add, is not removed below.
        table.binding.btnQuit.performClick()
        // Remove chapter 1 with its section: its file stays listed in the manifest.
        row("第二章").checkBox.isChecked = false
        row("第一章").checkBox.isChecked = true

        viewModel.changeCurrentTableTool(TableOfContentTool.TABLE_REMOVE)
        written { opf, ncx -> !ncx.contains("第一章") && ncx.contains("新的一章") && opf.contains("style.css") && opf.contains("c1.xhtml") && opf.contains("<opf:itemref") }
        // A title dialog still open when the reader is recreated (a rotation) closes instead of crashing.
        row("第二章").tableEditTitle.performClick()
        idle()
        controller.recreate()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is EpubTableTitleEditDialog })


    }

    @Test
    fun imageToolSetsCoverAndEditsAreSavedIntoTheChapter() {
        val md5 = importEpub()
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        val chapter = File(FileConfig.epubDir + md5, "OEBPS/c1.xhtml")
        // Tapping an image (JS imgClick) opens the image tool; "share" hands a copy to the share sheet.
        val picture = "file://" + File(chapter.parentFile, "pic.png").apply { writeBytes(PNG) }.path
        activity.agentWebInterface.imgClick("插图", picture, 10, 10)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.img_save)!!.performClick()
        waitFor("image shared") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_SEND, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // "As cover" makes it the book cover.
        activity.agentWebInterface.imgClick("插图", picture, 10, 10)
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
        // Built-in dictionary on: the definition dialog opens on the word and shows its entry in an imported .mdx.
        var imported = false
        val mdx = MdictFiles.write(tmp.newFile("d.mdx"), "Test Dict", mapOf("dawn" to "<b>the first light</b>".toByteArray()))
        ViewModelProvider(activity)[DictionaryViewModel::class.java].importDictionaryMdx(mdx) { imported = it is OptionSuccess }
        waitFor("dictionary imported") { imported }
        Preferences.dictionaryUseBuildIn = true
        web.textDictListener!!.text("\"dawn\"")
        idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DictionaryDefinitionDialog>().single()
        assertEquals("dawn", dialog.requireView().findViewById<android.widget.EditText>(R.id.input)!!.text.toString())
        val definition = dialog.requireView().findViewById<WebView>(R.id.dictionary)!!
        waitFor("definition shown") { shadowOf(definition).lastLoadDataWithBaseURL?.data?.contains("the first light") == true }
        // Closed, then opened on another word: the box shows that word.
        dialog.dismiss()
        idle()
        web.textDictListener!!.text("\"dusk\"")
        idle()
        assertEquals("dusk", dialog.requireView().findViewById<android.widget.EditText>(R.id.input)!!.text.toString())
        // The online translation entry of the reopened dialog: the server's translation shows.
        val server = startStandInServer()
        try {
            val entries = dialog.requireView().findViewById<RecyclerView>(R.id.dictionary_list)!!.apply { measure(0, 0); layout(0, 0, 1000, 200) }
            (0 until entries.childCount).map { entries.getChildAt(it) }.single { it.findViewById<TextView>(R.id.title)!!.text == "在线翻译" }.performClick()
            val shown = dialog.requireView().findViewById<WebView>(R.id.dictionary)!!
            waitFor("translation shown") { shadowOf(shown).lastLoadDataWithBaseURL?.data?.contains("<p>dusk</p>") == true }
        } finally {
            server.stop()
            DictionaryDefinitionAdapter.currentSelectedDictionary = null
        }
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
        val md5 = importEpub()
        // A straight-quoted passage with end punctuation inside stays in its sentence.
        File(FileConfig.epubDir + md5, "OEBPS/c1.xhtml").run { writeText(readText().replace("第一章正文1<", "第一章正文1说\"好。走吧。\"<")) }
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        ViewModelProvider(activity)[ToolViewModel::class.java].setCurrentToolType(ToolType.TTS_READER_TOOL)
        val play = activity.supportFragmentManager.fragments.filterIsInstance<EpubPlayFragment>().single()
        val sentences = play.requireView().findViewById<RecyclerView>(R.id.sentence_list)!!.adapter as PlayAdapter
        waitFor("sentences") { sentences.sentences.isNotEmpty() }
        val firstPage = sentences.sentences.toList()
        assertEquals("第一章正文1说\"好。走吧。\"", firstPage.first())
        // Play: each sentence is spoken when the one before is done, then the next page follows.
        play.requireView().findViewById<View>(R.id.btn_play)!!.performClick()
        // The engine reports each sentence done at once, so reading runs on to the book's last sentence.
        val engine = SpeechUtils::class.java.getDeclaredField("textToSpeech").apply { isAccessible = true }
        // The engine's setup ends after the first sentence was asked for; that sentence is spoken then.
        shadowOf(engine.get(SpeechUtils) as TextToSpeech).onInitListener.onInit(TextToSpeech.SUCCESS)
        waitFor("read to the end") { shadowOf(engine.get(SpeechUtils) as TextToSpeech).lastSpokenText == "第二章正文3" }

        assertTrue(loaded(controller).baseUrl.endsWith("/OEBPS/c2.xhtml"))
        assertEquals(listOf("第二章正文1", "第二章正文2", "第二章正文3"), sentences.sentences)
        // Pitch and rate: each slider hands its value to the system engine (stored x100 in its params).
        val params = TextToSpeech::class.java.getDeclaredField("mParams").apply { isAccessible = true }.get(engine.get(SpeechUtils)) as android.os.Bundle
        for ((button, key) in listOf(R.id.btn_pitch to TextToSpeech.Engine.KEY_PARAM_PITCH, R.id.btn_speed to TextToSpeech.Engine.KEY_PARAM_RATE)) {
            Thread.sleep(310)
            play.requireView().findViewById<View>(button)!!.performClick()
            val slider = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<NiftySlider>(R.id.seek_bar)!!
            slider.value = 1.5f
            assertEquals(key, 150, params.getInt(key))
        }


    }

    @Test
    fun cssStyleEditorWritesTheStyleSheetTheReaderLinks() {
        val controller = open(importEpub())
        val before = loaded(controller)
        val activity = controller.get()
        waitFor("default style sheet") { io { BookDatabase.database.cssDao().getCssList() }.isNotEmpty() }
        // The toolbar's style tool opens the editor on the book's style sheet (custom0, p.daan-p first).
        val level1 = activity.findViewById<LinearLayout>(R.id.level_1)!!
        level1.getChildAt(level1.childCount - 1).performClick()
        idle()
        val editor = activity.supportFragmentManager.fragments.filterIsInstance<EpubEditCssFragment>().single()
        waitFor("tags listed") { editor.binding.cssTagList.childCount == 2 }
        val tag = editor.binding.cssTagList.getChildAt(0) as CssTagView
        tag.binding.root.performClick()
        // Pick "bold" for the weight, then drag the weight onto the selected tag.
        val weight = (0 until editor.binding.cssAttrList.childCount).map { editor.binding.cssAttrList.getChildAt(it) as CssAttrView }
            .single { it.binding.cssAttrName.text == "字重" }
        Thread.sleep(310)
        weight.binding.cssAttrValue.performClick()
        val values = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<View>(R.id.content)!!.parent as ViewGroup
        (0 until values.childCount).mapNotNull { values.getChildAt(it) as? TextView }.single { it.text == "加粗" }.performClick()
        weight.layout(0, 0, 200, 60)
        weight.performLongClick()
        val drag = View::class.java.getDeclaredMethod("callDragEventHandler", DragEvent::class.java).apply { isAccessible = true }
        for (action in listOf(DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_ENDED)) {
            drag.invoke(tag, DragEvent.obtain(action, 0f, 0f, 0f, 0f, 0, null, null, null, null, null, true))
        }
        // Quit: custom0.css and its Css row are written, and the page is loaded again with the sheet.
        editor.binding.btnQuit.performClick()
        val sheet = File(FileConfig.filesDir, "custom0.css")
        waitFor("css written") { sheet.exists() && sheet.readText().contains("p.daan-p{\n  font-weight:bold;") }
        waitFor("css row") { io { BookDatabase.database.cssDao().getCssList() }.single().cssTags[0].attributes == setOf(CssAttribute.FONT_WEIGHT) }
        // The page is loaded again once the write is done.
        waitFor("page loaded again with the sheet") { loaded(controller).let { it != before && it.data.contains("custom0.css") } }
    }

    @Test
    fun pickedColoursMarkTheSelectionAndAMarkIsRemoved() {
        val controller = open(importEpub())
        loaded(controller)
        val activity = controller.get()
        val web = activity.commonWebView
        val toolFragment = activity.supportFragmentManager.fragments.filterIsInstance<EpubToolFragment>().single()
        val level2 = activity.findViewById<LinearLayout>(R.id.level_2)!!
        // Each colour tool: tapping its current swatch opens the colour picker; the typed colour replaces the swatch.
        val picked = mapOf(ToolType.TEXT_BG_COLOR to "#123456", ToolType.TEXT_COLOR to "#654321", ToolType.LINE_COLOR to "#0000FF")
        for ((type, hex) in picked) {
            ViewModelProvider(activity)[ToolViewModel::class.java].setCurrentToolType(type)
            idle()
            level2.getChildAt(type.currentIndex).performClick()
            val picker = toolFragment.colorPickExpansionView.binding
            picker.HEXEdit.setText(hex)
            picker.HEXEdit.onFocusChangeListener.onFocusChange(picker.HEXEdit, false)
            picker.confirmBtn.performClick()
        }
        // The selection menu marks the selection in those colours; a tapped mark (JS currentSpan) can be removed.
        val mode = web.startActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu) = true
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = true
            override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = true
            override fun onDestroyActionMode(mode: ActionMode) {}
        }, ActionMode.TYPE_PRIMARY)!!
        mode.invalidate()
        fun tap(tool: ActionModeTool): String? {
            val menu = mode.menu
            val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == activity.getString(tool.stringId) }
            // The menu is AppCompat's wrapper: its item runs through the wrapped MenuItemImpl.
            val wrapped = generateSequence<Class<*>>(item.javaClass) { it.superclass }.mapNotNull { c -> c.declaredFields.firstOrNull { it.name == "mWrappedObject" } }.first()
            (wrapped.apply { isAccessible = true }.get(item) as MenuItemImpl).invoke()
            return shadowOf(web as WebView).lastEvaluatedJavascript
        }
        assertEquals("javascript:setBgColor('#123456')", tap(ActionModeTool.HIGHLIGHT_BG))
        assertEquals("javascript:setTextColor('#654321')", tap(ActionModeTool.HIGHLIGHT_TEXT))
        assertEquals("javascript:setUnderLine('#0000FF')", tap(ActionModeTool.UNDERLINE))
        activity.agentWebInterface.currentSpan("daan-span-1", 0, 0, 10, 10)
        assertEquals("javascript:removeSpan('daan-span-1')", tap(ActionModeTool.REMOVE_SPAN))
    }

    @Test
    fun footnotePreviewJumpsAndAnImageIsInsertedIntoTheChapter() {
        val md5 = importEpub(c2 = "Text/c2.xhtml")
        val chapter2 = File(FileConfig.epubDir + md5, "OEBPS/Text/c2.xhtml")
        chapter2.writeText(chapter2.readText().replace("<p id=\"s3\">第二章正文3</p>", "<p>注一：天亮的时候<a id=\"n1\"></a></p>"))
        val controller = open(md5)
        loaded(controller)
        val activity = controller.get()
        // Text format tool, insert image: the picked image is copied into the book and handed to the page, its src relative to the chapter.
        grantStorage()
        fun insertImage(name: String, src: String) {
            ViewModelProvider(activity)[ToolViewModel::class.java].setCurrentToolType(ToolType.TEXT_FORMAT)
            idle()
            val level2 = activity.findViewById<LinearLayout>(R.id.level_2)!!
            level2.getChildAt(level2.childCount - 1).performClick()
            pick(activity, tmp.newFile(name).apply { writeBytes(PNG) })
            waitFor("image inserted") { shadowOf(activity.commonWebView as WebView).lastEvaluatedJavascript?.startsWith("javascript:insertHTML('<img class=\"daan-img\" src=\"$src") == true }
        }
        insertImage("photo.png", "img/")
        // A link to no place ("" or "#") neither reloads the page nor fails.
        val shown = shadowOf(activity.commonWebView as WebView).lastLoadDataWithBaseURL
        activity.agentWebInterface.goHref("", 0, 0, 10, 10)
        activity.agentWebInterface.goHref("#", 0, 0, 10, 10)
        assertTrue(shown === shadowOf(activity.commonWebView as WebView).lastLoadDataWithBaseURL)
        // A link with an anchor (JS goHref) previews its target; the window's button jumps to it.
        activity.agentWebInterface.goHref("c2.xhtml#n1", 0, 0, 10, 10)
        val window = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        assertEquals("注一：天亮的时候", window.contentView.findViewById<TextView>(R.id.preview_content)!!.text.toString().trim())
        window.contentView.findViewById<View>(R.id.go_href)!!.performClick()
        assertTrue(!window.isShowing)
        assertTrue(loaded(controller).baseUrl.endsWith("/OEBPS/Text/c2.xhtml"))
        assertEquals("n1", activity.epubViewModel.location)
        insertImage("photo2.png", "../img/")
        val src = Regex("src=\"(\\.\\./img/\\w+\\.jpg)\"").find(shadowOf(activity.commonWebView as WebView).lastEvaluatedJavascript)!!.groupValues[1]
        assertTrue(File(chapter2.parentFile, src).readBytes().contentEquals(PNG))
    }

    @Test
    fun readerSettingsBackgroundFontFamilyMarginsAndInk() {
        UserUsageConfig.ink = true
        grantStorage()
        val controller = open(importEpub())
        loaded(controller)
        val activity = controller.get()
        // Ink mode: the window is drawn through a grey-scale layer.
        assertEquals(View.LAYER_TYPE_HARDWARE, activity.window.decorView.layerType)
        val tools = ViewModelProvider(activity)[ToolViewModel::class.java]
        val toolFragment = activity.supportFragmentManager.fragments.filterIsInstance<EpubToolFragment>().single()
        val viewer = activity.binding.bookViewer
        // Background: a built-in colour paints the viewer; an album image is copied and chosen instead.
        tools.setCurrentToolType(ToolType.BG_READER_TOOL)
        idle()
        val bg = toolFragment.backgroundWindow!!.binding
        val builtin = bg.backgroundBuiltinList.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 200)
        }
        builtin.getChildAt(2).performClick()
        assertEquals(UserUsageConfig.readBgColors[2], (viewer.background as ColorDrawable).color)
        bg.backgroundAddImg.performClick()
        pick(activity, tmp.newFile("paper.png").apply { writeBytes(PNG) })
        waitFor("background image") { UserUsageConfig.readBgCurrentColorPosition == -2 }
        assertTrue(File(FileConfig.epubDir + "background").readBytes().contentEquals(PNG))
        // Font family: an imported .ttf is named by its name table, declared in font.css and used by the next page.
        tools.setCurrentToolType(ToolType.FONT_READER_TOOL)
        idle()
        Thread.sleep(310)
        toolFragment.fontWindow!!.binding.fontImport.performClick()
        pick(activity, File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
        val fontCss = File(FileConfig.filesDir, "font.css")
        waitFor("font.css") { fontCss.exists() && fontCss.readText().contains("font-family: \"DejaVu Sans\"") }
        activity.agentWebInterface.turnPageListener!!.turnNext()
        assertTrue(loaded(controller).data.contains("font-family:DejaVu Sans;"))
        // Margins: the start slider sets the left padding of the viewer to its share of a quarter of the width.
        tools.setCurrentToolType(ToolType.PADDING_READER_TOOL)
        idle()
        val start = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.findViewById<NiftySlider>(R.id.padding_start_seek_bar)!!
        start.layout(0, 0, 710, 40)
        fun touch(action: Int) = start.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 355f, 20f, 0))
        touch(MotionEvent.ACTION_DOWN)
        touch(MotionEvent.ACTION_UP)
        assertTrue(UserUsageConfig.readerStartPadding in 0.4f..0.6f)
        assertEquals((viewer.width / 4 * UserUsageConfig.readerStartPadding).toInt(), viewer.paddingLeft)
        assertTrue(viewer.paddingLeft > 0)
    }

    // ---- helpers ----





    /** All-files access, which the album and file pickers ask for. */
    private fun grantStorage() {
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    /** Answers the picker the reader just started with [file], offered as a content uri. */
    private fun pick(activity: EpubReadActivity, file: File) {
        val uri = Uri.parse("content://picked/${file.name}")
        val resolver = shadowOf(RuntimeEnvironment.getApplication().contentResolver)
        resolver.registerInputStreamSupplier(uri) { file.inputStream() }
        resolver.setCursor(uri, object : BaseCursor() {
            override fun moveToFirst() = true
            override fun getColumnIndex(columnName: String) = if (columnName == OpenableColumns.DISPLAY_NAME) 0 else -1
            override fun getColumnIndexOrThrow(columnName: String) = getColumnIndex(columnName)
            override fun getString(columnIndex: Int) = file.name
            override fun close() = Unit
        })
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult!!
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** Writes a two-chapter EPUB (chapter 1 is two pages long) and imports it like the bookshelf. */
    private fun importEpub(c2: String = "c2.xhtml"): String {
        val epub = tmp.newFile("book.epub")
        ZipOutputStream(epub.outputStream()).use { zip ->
            fun put(name: String, text: String) { zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry() }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?><container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container"><rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles></container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?><package xmlns="http://www.idpf.org/2007/opf" version="2.0" unique-identifier="id"><metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:title>测试之书</dc:title><dc:language>zh</dc:language><dc:identifier id="id">b1</dc:identifier></metadata>
                <manifest><item id="ncx" href="toc.ncx" media-type="application/x-dtbncx+xml"/><item id="css" href="style.css" media-type="text/css"/><item id="c1" href="c1.xhtml" media-type="application/xhtml+xml"/><item id="c2" href="$c2" media-type="application/xhtml+xml"/></manifest>
                <spine toc="ncx"><itemref idref="c1"/><itemref idref="c2"/></spine></package>""")
            put("OEBPS/toc.ncx", """<?xml version="1.0"?><ncx xmlns="http://www.daisy.org/z3986/2005/ncx/" version="2005-1"><head/><docTitle><text>测试之书</text></docTitle><navMap>
                <navPoint id="n1" playOrder="1"><navLabel><text>第一章</text></navLabel><content src="c1.xhtml"/><navPoint id="n2" playOrder="2"><navLabel><text>第一节</text></navLabel><content src="c1.xhtml#s25"/></navPoint></navPoint>
                <navPoint id="n3" playOrder="3"><navLabel><text>第二章</text></navLabel><content src="$c2"/></navPoint></navMap></ncx>""")
            put("OEBPS/style.css", "p { color: #333; }")
            put("OEBPS/c1.xhtml", chapter("第一章", 25))
            put("OEBPS/$c2", chapter("第二章", 3))
        }
        val model = ImportBookViewModel()
        var done = false
        model.importState.observeForever { if (it is ImportSuccess) done = true }
        model.importBook(RuntimeEnvironment.getApplication(), ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        waitFor("import") { done }
        return Md5Utils.getMd5String(epub)
    }

    private fun chapter(title: String, paragraphs: Int) =
        """<html xmlns="http://www.w3.org/1999/xhtml"><head><title>$title</title><link rel="stylesheet" type="text/css" href="style.css"/></head><body>""" +
            (1..paragraphs).joinToString("") { "<p id=\"s$it\">${title}正文$it</p>" } + "</body></html>"

    /** Taps the book's cover on the bookshelf and starts the reader the tap asks for. */
    private fun open(md5: String): ActivityController<EpubReadActivity> {
        val intent = tapBookOnShelf(md5)
        assertEquals(EpubReadActivity::class.java.name, intent.component!!.className)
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

    /** A 1x1 PNG. */
    private val PNG = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Room refuses the main thread. */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
