/*
 * Drives MainActivity's bookshelf under Robolectric against BookDatabase. shelf() grants storage
 * access, seeds four book rows and imports an EPUB through ImportBookViewModel, then waits until
 * the grid shows four books. Each test then taps views and popup rows through the grid, options
 * and click helpers. It checks started intents, toasts, database rows and files on disk.
 * Background work is awaited with idleUntil, which keeps pumping the main looper so LiveData and
 * posted UI updates land while the test thread waits. Database calls go through io, which blocks
 * on Dispatchers.IO, so every write has finished before the test goes on.
 */
package com.drabelix.reader.ui.menu.bookshelf

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.FreshDatabase
import com.drabelix.reader.R
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.FileSync
import com.drabelix.reader.db.model.FileType
import com.drabelix.reader.sync.syncBase.SyncIng
import com.drabelix.reader.sync.syncBase.SyncNone
import com.drabelix.reader.sync.viewModel.SyncViewModel
import com.drabelix.reader.ui.home.MainActivity
import com.drabelix.reader.ui.importFile.ImportBook
import com.drabelix.reader.ui.menu.bookshelf.dialog.BookInfoDialog
import com.drabelix.reader.ui.menu.bookshelf.dialog.BookTagDialog
import com.drabelix.reader.ui.importFile.ImportBookViewModel
import com.drabelix.reader.ui.importFile.ImportProgress
import com.drabelix.reader.ui.importFile.ImportSuccess
import com.drabelix.reader.ui.menu.bookshelf.viewModel.BookshelfViewModel
import com.drabelix.reader.ui.importFile.ImportBookViewModelTest
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.drabelix.reader.ui.core.EpubReadActivity
import com.drabelix.reader.ui.core.MdReadActivity
import com.drabelix.reader.ui.core.PdfReadActivity
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipFile

/** The shelf of MainActivity: the grid, opening a book, and the options under a book's title. */
@RunWith(RobolectricTestRunner::class)
class BookshelfFragmentTest {

    /**
     * The Robolectric application, used here for granting permissions, the cache directory and the
     * shadow that records the latest popup window.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use reads BookDatabase.database at that moment instead of keeping the
     * instance present when the test object was built.
     */
    private val db get() = BookDatabase.database
    /**
     * Runs a suspending DAO call on Dispatchers.IO and blocks the test thread until it returns,
     * handing back its result.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

    @get:Rule
    val freshDatabase = FreshDatabase()

    /**
     * Polls [condition] every 20 ms for up to 20 s, idling the main looper between polls so
     * callbacks posted by background work can run; the final assertTrue turns a timeout into a
     * failure instead of a silent pass.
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
     * Inserts a non-editable book row whose Operate is DELETE when [deleted] is set and CREATE
     * otherwise; a DELETE row stays in the table but, as the wait in shelf() expects, is not
     * counted among the grid's items.
     */
    private fun row(md5: String, title: String, type: Book.BookType, path: String? = null, deleted: Boolean = false) =
        io { db.bookDao().insertBook(Book(md5, title, path = path, bookType = type, editable = false, operate = Operate(type = if (deleted) OperateType.DELETE else OperateType.CREATE))) }

    /** MainActivity over a shelf of an MD, a PDF, a crawled and a deleted book, then an EPUB imported last (the tab left and opened again meanwhile if [leaveDuringImport]). */
    private fun shelf(leaveDuringImport: Boolean = false): ActivityController<MainActivity> {
        // Set before setup() builds the activity, so it starts with an external dir, storage
        // permissions granted and isAgreePolicy true.
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        UserUsageConfig.isAgreePolicy = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        row("md1", "笔记", Book.BookType.MD)
        row("pdf1", "论文", Book.BookType.PDF)
        // The folder behind the crawled book's path "crawl/c1/"; the delete test waits for it to
        // vanish and the cover test expects a cover written into it.
        File(FileConfig.crawlDir, "c1").mkdirs()
        row("https://example.org/b", "爬书", Book.BookType.CRAWL, path = "crawl/c1/")
        // Five books in total with the EPUB below, but the wait at the end expects four grid
        // items, because this DELETE row is left out.
        row("gone", "已删", Book.BookType.EPUB, deleted = true)
        // An EPUB titled "新书" written by the import test's helper; it is imported last, so it is
        // the newest book and heads the grid.
        val epub = File(app.cacheDir, "e.epub").also { ImportBookViewModelTest.writeEpub(it, "新书") }
        // Scoped to the activity, so any other lookup against the same activity gets this same
        // instance and its importState.
        val imports = ViewModelProvider(controller.get())[ImportBookViewModel::class.java]
        // leave makes the tab switch happen only once; succeeded starts true when no switch is
        // wanted, so the wait below then depends only on the item count.
        var leave = leaveDuringImport
        var succeeded = !leaveDuringImport
        imports.importState.observe(controller.get()) {
            // On the first progress update the storage tab and then the book tab are tapped, so
            // the shelf is left and shown again while the import is still running.
            if (it is ImportProgress && leave) {
                leave = false
                listOf(R.id.nav_storage, R.id.nav_book).forEach { nav -> controller.get().findViewById<View>(nav)!!.performClick() }
                // Observing after the shelf again, this sees ImportSuccess only if the shelf took it without throwing.
                imports.importState.observe(controller.get()) { state -> succeeded = succeeded || state is ImportSuccess }
            }
        }
        imports.importBook(controller.get(), ImportBook(FileUtils().getBookFileByPath(epub.path), isImported = false))
        // Four items: the MD, PDF, crawled and imported EPUB books, with the deleted one left out.
        idleUntil { succeeded && grid(controller.get()).adapter!!.itemCount == 4 }
        return controller
    }

    private fun grid(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.bookshelf)!!

    private fun RecyclerView.rows(): List<View> {
        // Without a window the RecyclerView has no children; measuring and laying it out at
        // 1000×5000 px binds rows for every book here, and childCount counts only the rows laid
        // out this way.
        measure(0, 0); layout(0, 0, 1000, 5000)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** Taps the title of the shelf's book [title] and returns the option window's labels, tapping [option] if given. */
    private fun options(activity: MainActivity, title: String, option: String? = null): List<String> {
        // A tap on a row's title, not its cover, opens the options popup; the shadow application
        // keeps the latest popup window so its list can be read.
        grid(activity).rows().first { it.text(R.id.title) == title }.findViewById<View>(R.id.title)!!.performClick()
        val list = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!
        val rows = list.rows()
        // The returned labels come from the rows laid out before the click, so they are the
        // options as shown when the popup opened.
        option?.let { o -> click(rows.first { it.text(R.id.title) == o }) }
        return rows.map { it.text(R.id.title) }
    }

    /**
     * Used for views behind an anti-shake check: the 310 ms sleep must outlast the gap since the
     * previous tap, and the idle runs whatever the click posted.
     */
    private fun click(view: View) {
        Thread.sleep(310) // past the anti-shake interval
        view.performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun gridShowsBooksNewestFirstOpensReadersAndOptionsByType() {
        // leaveDuringImport = true, so the grid is also checked after the shelf was left and
        // reopened while the import ran.
        shelf(leaveDuringImport = true).use { controller ->
            val activity = controller.get()
            val rows = grid(activity).rows()
            // Newest first: the EPUB imported last, then the seeded rows in reverse insertion
            // order (crawl, pdf, md).
            assertEquals(listOf("新书", "爬书", "论文", "笔记"), rows.map { it.text(R.id.title) })
            assertEquals(listOf("epub", "crawl", "pdf", "md"), rows.map { it.text(R.id.type) })
            // Maps title to MD5 so each started reader can be checked for the right book's key.
            val md5s = io { db.bookDao().getBookList() }.associate { it.title to it.MD5 }
            // Taps the covers at grid positions 0, 2 and 3, skipping the crawled book at 1; each
            // tap must start the reader for that book's type with its MD5 as "bookMD5".
            listOf(Triple(0, "新书", EpubReadActivity::class.java), Triple(2, "论文", PdfReadActivity::class.java), Triple(3, "笔记", MdReadActivity::class.java)).forEach { (i, title, reader) ->
                rows[i].findViewById<View>(R.id.cover)!!.performClick()
                val started = shadowOf(activity).nextStartedActivity
                assertEquals(reader.name, started.component!!.className)
                assertEquals(md5s[title], started.getStringExtra("bookMD5"))
            }
            // An EPUB offers five options, a PDF only three, without the info and export entries.
            assertEquals(listOf("书籍信息", "更换封面", "删除书籍", "编辑标签", "导出书籍"), options(activity, "新书"))
            assertEquals(listOf("更换封面", "删除书籍", "编辑标签"), options(activity, "论文"))
        }
    }

    @Test
    fun bookInfoAndTagsAreSavedAndExportSharesAnEpub() {
        shelf().use { controller ->
            val activity = controller.get()
            // The shelf has reloaded once (left and come back to) when the book is edited.
            val shelfModel = ViewModelProvider(activity)[BookshelfViewModel::class.java]
            // Keeps the list instance the shelf holds now; after pause and resume the wait needs
            // bookList to hold a different instance (identity, !==), which shows the shelf
            // reloaded.
            val loaded = shelfModel.bookList.value
            controller.pause().resume()
            idleUntil { shelfModel.bookList.value !== loaded }
            options(activity, "新书", "书籍信息")
            // A lambda, so each call looks the dialog up again; it returns null until the dialog
            // fragment has created its view.
            val infoDialog = { activity.supportFragmentManager.fragments.filterIsInstance<BookInfoDialog>().firstOrNull()?.view }
            idleUntil { infoDialog() != null }
            val info = infoDialog()!!
            assertEquals("新书", info.findViewById<EditText>(R.id.book_name_edit)!!.text.toString())
            // The author as read from the imported EPUB.
            assertEquals("Doe·Jane", info.findViewById<EditText>(R.id.book_author_edit)!!.text.toString())
            info.findViewById<EditText>(R.id.book_name_edit)!!.setText("改名")
            // Two authors separated by ";": after saving, the first stored author is 张三, and the
            // OPF must contain both names, the second written as "Jane Doe".
            info.findViewById<EditText>(R.id.book_author_edit)!!.setText("张三;Doe·Jane")
            info.findViewById<EditText>(R.id.book_publish_edit)!!.setText("出版社")
            info.findViewById<EditText>(R.id.book_descriptions_edit)!!.setText("简介")
            // Looked up before saving: the save's background write may already have renamed the book.
            val md5 = io { db.bookDao().getBookList() }.first { it.title == "新书" }.MD5
            click(info.findViewById(R.id.save)!!)
            idleUntil { io { db.bookDao().getBookByMD5(md5) }!!.title == "改名" }
            val book = io { db.bookDao().getBookByMD5(md5) }!!
            assertEquals("张三", book.author!!.first())
            assertEquals(listOf("出版社"), book.publisher)
            assertEquals(listOf("简介"), book.description)
            // The book's unpacked EPUB lives under epubDir plus its MD5, so the saved info must
            // also reach its content.opf; the opf text is the assertion message when a value is
            // missing.
            val opf = File(FileConfig.epubDir + md5, "OEBPS/content.opf").readText()
            assertTrue(opf, listOf("改名", "张三", "Jane Doe", "出版社", "简介").all { opf.contains(it) })
            // The grid's first row shows the new title once the shelf has reloaded.
            idleUntil { grid(activity).rows()[0].text(R.id.title) == "改名" }

            options(activity, "改名", "编辑标签")
            val tagDialog = activity.supportFragmentManager.fragments.filterIsInstance<BookTagDialog>().single().requireView()
            val tags = tagDialog.findViewById<RecyclerView>(R.id.tags)!!
            // Row 0 of the tag list is the add-tag entry; tapping it opens the MaterialDialog
            // input read below.
            tags.rows()[0].performClick() // add a tag
            val input = ShadowDialog.getLatestDialog() as MaterialDialog
            input.getInputField().setText("科幻")
            input.getActionButton(WhichButton.POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
            // The new tag is listed after the add entry.
            assertEquals(listOf("添加标签", "科幻"), tags.rows().map { it.text(R.id.tag) })
            tags.rows()[1].performClick() // toggled off
            tags.rows()[1].performClick() // and on again
            // Gives 论文 the same tag only in the shelf's in-memory list, not in the database, so
            // the tag filter below sees two books carrying 科幻.
            activity.supportFragmentManager.fragments.filterIsInstance<BookshelfFragment>().single()
                .bookshelfViewModel.bookList.value!!.first { it.title == "论文" }.tag = listOf("科幻")
            click(tagDialog.findViewById(R.id.save)!!)
            // Saving writes the dialog's selected tags to the database row of the renamed book.
            idleUntil { io { db.bookDao().getBookByMD5(md5) }!!.tag == listOf("科幻") }

            // Opens the tag selector popup and taps its row [i].
            fun pickTag(i: Int) {
                click(activity.findViewById(R.id.tag_select)!!)
                shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!.rows()[i].performClick()
                ShadowLooper.idleMainLooper()
            }
            pickTag(1) // the tag of two books is listed once
            // Two rows: row 0, which brings the whole shelf back (see pickTag(0) below), and 科幻
            // once, although two books carry it.
            assertEquals(2, shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.content)!!.adapter!!.itemCount)
            // Only the two books carrying the tag stay in the grid.
            assertEquals(listOf("改名", "论文"), grid(activity).rows().map { it.text(R.id.title) })
            pickTag(0)
            assertEquals(4, grid(activity).rows().size)

            options(activity, "改名", "导出书籍")
            // The export runs in the background; the share intent appears once the EPUB has been
            // packed.
            idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
            val shared = shadowOf(activity).nextStartedActivity
            // The share is wrapped in a chooser; its EXTRA_INTENT holds the send intent with the
            // EPUB mime type and a stream URI ending in the title plus ".epub".
            assertEquals(Intent.ACTION_CHOOSER, shared.action)
            val send = shared.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("application/epub+zip", send.type)
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("改名.epub", uri.lastPathSegment)
            // The packed file in cacheShare must be a valid EPUB container: its first zip entry is
            // mimetype, as the EPUB container format requires, and it holds the OPF.
            ZipFile(File(FileConfig.cacheShare, "改名.epub")).use { zip ->
                assertEquals("mimetype", zip.entries().nextElement().name)
                assertTrue(zip.getEntry("OEBPS/content.opf") != null)
            }
            // Info and tag dialogs still open when the screen is recreated (a rotation) close instead of crashing.
            options(activity, "改名", "书籍信息")
            idleUntil { infoDialog() != null }
            options(activity, "改名", "编辑标签")
            // recreate destroys and rebuilds the activity; the new fragment manager must hold
            // neither dialog.
            controller.recreate()
            assertTrue(controller.get().supportFragmentManager.fragments.none { it is BookInfoDialog || it is BookTagDialog })
        }
    }

    @Test
    fun deleteIsRefusedWhileSyncingThenRemovesFilesAndMarksRows() {
        shelf().use { controller ->
            val activity = controller.get()
            val sync = ViewModelProvider(activity)[SyncViewModel::class.java]
            // While sync is in progress the delete option must only show the sync toast and leave
            // all four books.
            sync.switchSyncState(SyncIng)
            ShadowLooper.idleMainLooper()
            options(activity, "新书", "删除书籍")
            assertEquals("正在同步中，请稍后删除文件", ShadowToast.getTextOfLatestToast())
            assertEquals(4, grid(activity).rows().size)

            sync.switchSyncState(SyncNone)
            ShadowLooper.idleMainLooper()
            // Looked up before deleting, while the row still carries this title.
            val md5 = io { db.bookDao().getBookList() }.first { it.title == "新书" }.MD5
            // the crawled book's cover, and that of another book whose folder name starts alike
            listOf("crawl/c1/cover.jpg", "crawl/c10/cover.jpg").forEach { io { db.fileSyncDao().insertFileSync(FileSync(it, null, FileType.FILE, Operate(type = OperateType.CREATE))) } }
            // Deletes the EPUB and the crawled book one after the other; the grid then holds only
            // the PDF and the MD book.
            options(activity, "新书", "删除书籍")
            options(activity, "爬书", "删除书籍")
            idleUntil { grid(activity).rows().map { it.text(R.id.title) } == listOf("论文", "笔记") }
            // A deleted book stays as a row marked DELETE rather than being removed, and so does
            // the EPUB's own row in epubDao.
            idleUntil { io { db.bookDao().getBookByMD5(md5) }!!.operate.type == OperateType.DELETE }
            assertEquals(OperateType.DELETE, io { db.epubDao().getEpubByMD5(md5) }!!.operate.type)
            // Every file-sync row under "epub/<md5>" must be marked DELETE, while the unpacked
            // folder itself is gone from disk.
            assertTrue(io { db.fileSyncDao().getFileSyncList() }.filter { it.filePath.startsWith("epub/$md5") }.all { it.operate.type == OperateType.DELETE })
            assertFalse(File(FileConfig.epubDir + md5).exists())
            idleUntil { !File(FileConfig.crawlDir, "c1").exists() }
            // Finds the single file-sync row for [path] and returns its operate type.
            val operateOf = { path: String -> io { db.fileSyncDao().getFileSyncList() }.single { it.filePath == path }.operate.type }
            idleUntil { operateOf("crawl/c1/cover.jpg") == OperateType.DELETE }
            // Still CREATE: "crawl/c10/cover.jpg".startsWith("crawl/c1") is true but
            // startsWith("crawl/c1/") is false, so deleting the crawled book must only touch paths
            // under its folder "crawl/c1/".
            assertEquals(OperateType.CREATE, operateOf("crawl/c10/cover.jpg"))
        }
    }

    @Test
    fun changeCoverWritesThePickedImageOverTheBooksCover() {
        // The tab is left and opened again first: the shelf fragment is reused.
        shelf(leaveDuringImport = true).use { controller ->
            val activity = controller.get()
            // A 3×4 PNG encoded in memory; both cover files are compared byte for byte against it,
            // so the picked image must be stored as it is.
            val png = ByteArrayOutputStream().also {
                Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            val image = Uri.parse("content://media/external/images/media/1")
            // Answers reads of this content URI with the PNG, so the picker's result URI can be
            // opened through the content resolver.
            shadowOf(app.contentResolver).registerInputStreamSupplier(image) { png.inputStream() }
            options(activity, "新书", "更换封面")
            // Changing the cover launches an ACTION_PICK for a result; the result is fed back by
            // hand with the image URI as its data.
            val pick = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(image))
            // The book's cover path is relative to filesDir; the wait holds until that file
            // contains exactly the PNG.
            val cover = File(FileConfig.filesDir + io { db.bookDao().getBookList() }.first { it.title == "新书" }.cover)
            idleUntil { cover.exists() && cover.readBytes().contentEquals(png) }
            // a crawled book without a cover gets one in its folder
            options(activity, "爬书", "更换封面")
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(image))
            // The crawled book had no cover, so its cover field becomes "crawl/c1/cover", inside
            // the book's own folder.
            idleUntil { io { db.bookDao().getBookByMD5("https://example.org/b") }!!.cover == "crawl/c1/cover" }
            assertTrue(File(FileConfig.crawlDir, "c1/cover").readBytes().contentEquals(png))
        }
    }
}
