/*
 * Holds the reading state of an unpacked EPUB: the current spine position, a cache of paginated
 * chapters keyed by spine index, and LiveData for reader panels and edit mode. A chapter is built
 * on first access by parsing the spine item's HTML file under the extracted directory and
 * splitting its body children into pages. Paging moves an index within a chapter and crosses into
 * neighbouring chapters at its edges. The path helpers and chapter loading need epubBook, book and
 * bookMD5 to be set first. Edits are written back to the chapter file, and shareImg exports a
 * bitmap to DCIM and opens a share chooser.
 */
package com.drabelix.reader.ui.core.viewModel

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Epub
import com.drabelix.reader.parser.epub.MyEpubReader
import com.drabelix.reader.sync.syncBase.FileSyncUtils
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.entity.EpubChapter
import com.drabelix.reader.ui.core.entity.EpubPage
import com.drabelix.reader.ui.core.table.TableOfContentTool
import com.drabelix.reader.util.MimeUtils

import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import nl.siegmann.epublib.domain.Book as EpubBook

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements

class EpubViewModel : CoreCommonViewModel() {
    /**
     * Lateinit: fileParentDir reads book.bookType, so every path helper throws until this is
     * assigned; isBookInitialised lets callers check first.
     */
    lateinit var book: Book
    lateinit var epub: Epub

    /**
     * While this is null the path helpers return null, getChapterTitle returns "" and
     * prepareNextPage refuses to cross chapters.
     */
    var epubBook: EpubBook? = null

    /**
     * Used as the directory name of the extracted book inside fileBaseDir.
     */
    var bookMD5: String =""
    //location=null表示这个页面不是用于定位的
    var location: String? = null
        /**
         * Only setSpainPosition sets it and resetLocation clears it.
         */
        private set

    //当前的table = href  含有#
    var currentTableHref:String?=null

    /**
     * With resetPage, only an already cached chapter is reset, because cachedChapter never builds
     * one. With a location, the chapter is built if needed and every page is scanned. The scan
     * checks only the page's own elements, which are the body's direct children, so nested ids
     * never match. The loop does not stop at a match, so the last matching page wins.
     */
    fun setSpainPosition(spinePosition: Int, location: String? = null, resetPage:Boolean = false) {
        this.currentSpinePosition = spinePosition
        this.location = location

        if (resetPage){
            cachedChapter(spinePosition)?.currentIndex = 0
        }

        if (location != null) {
            val chapter = getChapterBySpainPosition(spinePosition)
            chapter.pageContentList.withIndex().forEach { pageItem ->
                pageItem.value.content.find { element ->

                    //匹配每个元素的id为location
                    element.id() == location
                }?.let {
                    //当元素的location一致的时候就可以确定当前所在的page位置
                    chapter.currentIndex = pageItem.index
                }
            }
        }
    }

    fun resetLocation() {
        location = null
    }

    var currentSpinePosition = 0
        /**
         * Changed only by setSpainPosition and the two prepare methods.
         */
        private set

    fun getPagePosition(): Int {
        // Throws if the current chapter has not been cached yet.
        return cachedChapter(currentSpinePosition)!!.currentIndex
    }

    fun setCurrentPagePosition(pagePosition: Int) {
        // Builds the current chapter if needed; EpubChapter.setPosition decides how out-of-range
        // values are handled.
        getChapterBySpainPosition(currentSpinePosition).setPosition(pagePosition)
    }

    var currentWebViewPosition = 0

    fun isEpubInitialised(): Boolean {
        return this::epub.isInitialized
    }

    fun isBookInitialised(): Boolean {
        return this::book.isInitialized
    }

    /**
     * Only the TOC's top-level references are scanned, and the first match is returned. A
     * fragment-free currentTableHref "ch1.html" matches the entry "ch1.html#s2", while
     * "ch1.html#s2" matches only that exact entry. With no match, it falls back to the book title.
     */
    fun getChapterTitle(): String {
        epubBook?.let {
            it.tableOfContents?.tocReferences?.withIndex()?.forEach { item ->
                val hrefs = item.value.completeHref.split("#")

                if (currentTableHref == hrefs[0] || currentTableHref == item.value.completeHref) {
                    val title = item.value.title
                    return title ?: ""
                }
            }
        }
        return epubBook?.title ?: ""
    }

/////////以下含有当前页面相关的逻辑///////
    /**
     * map的key为章节的position值位spine的位置
     */
    private var spine2PagesMap = HashMap<Int, EpubChapter>()

    /**
     * Synchronized with getChapterBySpainPosition so that UI reads don't race with the background
     * preload writing the map.
     */
    @Synchronized
    private fun cachedChapter(position: Int): EpubChapter? = spine2PagesMap[position]

    /**
     * 准备下一页
     * @return 是否成功准备下一页
     */
    fun prepareNextPage(): Boolean {
        // Requires the current chapter to be cached already, or the !! throws. Moving into the
        // next chapter starts it at page 0.
        cachedChapter(currentSpinePosition)!!.run {
            if (isLastPageInChapter()) {
                //当前书本为null就直接返回false
                epubBook ?: return false
                //当前已经是最后一章的最后一页了就直接返回false
                if (currentSpinePosition == epubBook!!.spine.size() - 1) return false
                //否则就加载下一章
                currentSpinePosition++
                getChapterBySpainPosition(currentSpinePosition).currentIndex = 0
            } else {
                currentIndex++
                return true
            }
            // Reached only after moving into the next chapter at page 0.
            return true
        }
    }

    /**
     * 准备上一页
     * @return 是否成功准备上一页
     */
    fun preparePrePage(): Boolean {
        // Same precondition as prepareNextPage. Stepping back into a chapter starts it at its
        // last page.
        cachedChapter(currentSpinePosition)!!.run {

            if (isFirstPageInChapter()) {
                // First page of the first spine item, so there is nothing before it.
                if (currentSpinePosition == 0) return false
                // The previous chapter is built if needed and opened at its last page. An empty
                // page list gives lastIndex -1, which is coerced to 0.
                currentSpinePosition--
                getChapterBySpainPosition(currentSpinePosition).run { currentIndex = pageContentList.lastIndex.coerceAtLeast(0) }
            } else {
                currentIndex--
                return true
            }
            return true
        }
    }

    fun getCurrentPageDocument(): Document {
        //返回当前的page对应的document对象
        val document = getChapterBySpainPosition(currentSpinePosition).getCurrentPageDocument()
        // Preloading starts after the current document is taken, so it never delays this call.
        preLoadChapter()
        return document
    }

    /**
     * Builds up to three chapters before and three after the current one, clipped to the spine.
     * For position 1 in a 10-item spine, it builds 0, 2, 3 and 4. currentSpinePosition is read
     * when the coroutine runs, so the window follows the position at that time.
     */
    private fun preLoadChapter() {
        viewModelScope.launch(Dispatchers.IO) {
            val book = epubBook ?: return@launch

            for (index in currentSpinePosition - 3 until currentSpinePosition) {
                if (index >= 0 && index < book.spine.size()) {
                    getChapterBySpainPosition(index)
                }
            }
            for (index in currentSpinePosition + 1..currentSpinePosition + 3) {
                if (index >= 0 && index < book.spine.size()) {
                    getChapterBySpainPosition(index)
                }
            }
        }
    }

    /**
     * Synchronized so that the preload thread and the UI never parse the same position twice. The
     * !! on the path throws if epubBook is null.
     */
    @Synchronized
    private fun getChapterBySpainPosition(position: Int = currentSpinePosition): EpubChapter {
        spine2PagesMap[position]?.let {
            return it
        }

        val currentSpanHtmlPath = getRelativePath(position)!!
        val pageContentList = mutableListOf<EpubPage>()

        val document = Jsoup.parse(File(currentSpanHtmlPath), "UTF-8")
        var chapterDesc = Elements()

        // Captured before the body is emptied below, so the page Elements keep references to the
        // detached nodes.
        val bodyChildren = document.body().children()
        // A page is closed once it exceeds 20 elements or 1500 characters of text, or at the last
        // child. For example, 25 short paragraphs give a page of 21 and a page of 4. A body with
        // no children yields no pages.
        bodyChildren.withIndex().forEach { element ->
            chapterDesc.add(element.value)
            //当当前的页面满足充条件：文本字数 或者 元素的个数
            if (chapterDesc.size > 20 || chapterDesc.text().length > 1500 || element.index == bodyChildren.lastIndex
            ) {

                //构造一个页面对象
                pageContentList.add(EpubPage(chapterDesc))
                chapterDesc = Elements()

            }
        }

        //大意是：清空Elements中的所有元素
        document.body().children().remove()

        //保存当前章节
        val currentChapter =
            EpubChapter(position, 0, document, pageContentList)

        // A new chapter always starts at page 0; callers such as setSpainPosition and the prepare
        // methods then set currentIndex.
        spine2PagesMap[position] = currentChapter

        return currentChapter
    }

    /**
     * 修改的内容以及过去保存html文件
     */
    fun saveCurrentPage(html: String) {
        // Returns silently without a book or a cached current chapter. The in-memory page is
        // updated on the caller's thread, then the whole chapter document overwrites the file on
        // IO. fileName is captured before the launch, so a later position change cannot redirect
        // the write.
        val fileName = getRelativePath() ?: return
        val currentChapter = cachedChapter(currentSpinePosition) ?: return
        //更新当前页面保存到map,并且保存页面
        currentChapter.updateCurrentPage(html)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                FileWriter(File(fileName), false).use {
                    it.write(currentChapter.getChapterDocument().html())

                }
                // Runs only if the write succeeded; an IOException from either step is only
                // printed.
                FileSyncUtils.fileSyncUpdate(File(fileName))
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
    }

    //设置页面目录的显示状态
    private val _showTable = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    /**
     * Each panel exposes a private MutableLiveData through a read-only LiveData; all start as
     * HIDE_NO_ANIMATION.
     */
    val showTable: LiveData<VisibleState> = _showTable

    //设置页面目录、书签、笔记的显示状态
    private val _showStyleTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    val showStyleTool: LiveData<VisibleState> = _showStyleTool

    //颜色选择工具按钮
    private val _showColorPickTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    private val showColorPickTool: LiveData<VisibleState> = _showColorPickTool

    //当前的Tables的Tool
    private val _currentTableTool = MutableLiveData<TableOfContentTool?>(null)
    val currentTableTool: LiveData<TableOfContentTool?> = _currentTableTool

    //是否允许编辑
    private val _allowEdit = MutableLiveData(false)
    val allowEdit: LiveData<Boolean> = _allowEdit

    /**
     * Assigns only on change, so observers are not re-notified with the same state. Uses setValue,
     * which must run on the main thread.
     */
    fun switchTableVisibility(visibleState: VisibleState) {
        if (showTable.value != visibleState) {
            _showTable.value = visibleState
        }
    }

    fun switchStyleToolVisibility(visibleState: VisibleState) {
        if (showStyleTool.value != visibleState) {
            _showStyleTool.value = visibleState
        }
    }

    fun setAllowEdit(boolean: Boolean) {
        // Unlike the switches above, this always assigns, so observers fire even for an unchanged
        // value.
        _allowEdit.value = boolean
    }

    fun changeCurrentTableTool(checked: TableOfContentTool?) {
        _currentTableTool.value = checked
    }

    val spain2TableMap = mutableMapOf<String, MutableSet<String>>()

    //当前书本类型对应的文件目录
    private val fileParentDir
        get() = Book.BookType.getDirPathByBookType(book.bookType)

    //获取epub解压之后的文件
    val fileBaseDir
        get() = "${fileParentDir}${bookMD5}/"

    /**
     * 获取当前html文件在资源里面的路径
     */
    fun getAbsolutePath(position: Int = currentSpinePosition): String? {
        return epubBook?.let {
            "${absoluteBasePath}${getCurrentResourceHref(position)}"
        }
    }
    /**
     * 获取当前html文件在资源里面的路径
     */
    fun getRelativePath(position: Int = currentSpinePosition): String? {
        return epubBook?.let {
            "${relativeBasePath}${getCurrentResourceHref(position)}"
        }
    }

    //返回解压之后的文件绝对位置加上file://前缀
    val absoluteBasePath: String?
        get() {
            return relativeBasePath?.let {
                "file://$it"
            }
        }

    //返回解压之后的文件在存在存储上的绝对位置不包含file://文件前缀信息
    val relativeBasePath: String?
        get() {
            return epubBook?.let {
                // Adds a prefix that MyEpubReader derives from the OPF's href, so that resource
                // hrefs resolve inside the extracted tree.
                val prefix = MyEpubReader.getPathPrefix(it.opfResource.href)
                "$fileBaseDir${prefix}"
            }
        }

    /**
     * 获取当前html文件在资源里面的路径
     */
    fun getCurrentResourceHref(position: Int = currentSpinePosition): String? {
        // Indexes spineReferences directly and throws for an out-of-range position; preLoadChapter
        // range-checks before it calls here.
        return epubBook?.let { im ->
            im.spine.spineReferences[position].resource?.let {
                it.href
            }
        }
    }

    /**
     * 分享图片
     */
    suspend fun shareImg(context: Context, oldFile: File, title: String): Boolean {
        // Any exception, including a failed decode or save, yields false.
        return withContext(Dispatchers.IO) {
            try {
                val image = BitmapFactory.decodeFile(
                    oldFile.path
                )
                // From API 29 the image goes through MediaStore into DCIM/reader. Older versions
                // write the file directly and rely on a media scan for a content URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val resolver = context.contentResolver
                    val contentValues = ContentValues()
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title)
                    contentValues.put(
                        MediaStore.MediaColumns.MIME_TYPE,
                        MimeUtils.MimeType.JPEG.mime
                    )
                    contentValues.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_DCIM + File.separator + "reader"
                    )
                    val uri =
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                            ?: return@withContext false
                    resolver.openOutputStream(uri)?.use { out ->
                        image.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    }
                    // The chooser is started on Main because startActivity is UI work.
                    withContext(Dispatchers.Main){
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.type = "image/*"
                        intent.putExtra(Intent.EXTRA_STREAM, uri)
                        intent.apply {
                            Intent.createChooser(
                                intent, title
                            ).apply {
                                context.startActivity(this)
                            }
                        }
                    }
                } else {
                    val storePath =
                        Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM
                        ).toString() + File.separator + "reader"
                    val appDir = File(storePath)
                    if (!appDir.exists()) {
                        // mkdir creates only the last directory, relying on DCIM already existing.
                        appDir.mkdir()
                    }
                    val fileName = title
                    val file = File(storePath, fileName)
                    FileOutputStream(file).use {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    }
                    // The chooser opens only if the scan returns a URI, posted to the main thread.
                    MediaScannerConnection.scanFile(
                        context, arrayOf<String>(file.absolutePath),
                        arrayOf(MimeUtils.MimeType.JPEG.mime)
                    ) { _: String?, uri: Uri? ->
                        ThreadUtils.postMainThread {
                            if (uri != null) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_SEND
                                intent.type = "image/*"
                                intent.putExtra(Intent.EXTRA_STREAM, uri)
                                intent.apply {
                                    Intent.createChooser(
                                        intent, title
                                    ).apply {
                                        context.startActivity(this)
                                    }
                                }
                            }

                        }
                    }
                }
                // On the pre-29 path this returns before the scan callback runs, so true means the
                // file was written, not that the chooser opened.
                return@withContext true
            } catch (e: Exception) {
                return@withContext false
            }
        }
    }
}
