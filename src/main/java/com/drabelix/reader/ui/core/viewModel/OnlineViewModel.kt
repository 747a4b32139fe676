/*
 * Holds the reading state for an online book (the loaded Online record, the current chapter index
 * and the web page position) and exposes chapter data derived from it. Loading works through
 * callbacks: onStart runs on the calling thread, the network and database work runs on the IO
 * dispatcher, and onEnd is delivered on the main thread. Most chapter accessors throw unless
 * online is set with the novel type, so online must be assigned before they are read.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Online
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.BookService
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.entity.OnlineBook
import com.drabelix.reader.ui.core.entity.OnlineChapter
import com.drabelix.reader.util.SentenceUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jsoup.nodes.Document

class OnlineViewModel : CoreCommonViewModel() {

    // 在线书籍服务
    val bookService = BookService()

    // 书籍数据实体
    var book: Book? = null

    // 表格的显示状态
    private val _showTable = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    /**
     * Read-only view of the table state; only switchTableVisibility writes the backing value.
     */
    val showTable: LiveData<VisibleState> get() = _showTable

    // 在线书籍
    var online: Online? = null

    // 当前章节索引
    var currentChapterIndex = 0

    // 当前网页加载的位置
    var currentWebViewPosition = 0

    // 当前章节
    val currentChapter: OnlineChapter
        get() {
            // Only the novel type has a chapter here; any other type, including a null online,
            // throws.
            return when (online?.type) {
                Online.TYPE_NOVEL -> onlineNovel.chapterList[currentChapterIndex]
                else -> throw Exception("书籍类型错误")
            }
        }

    // 当前文档
    val contentDocument: Document
        get() = when (online?.type) {
            // The novel case goes through currentChapter, which itself accepts only the novel
            // type.
            Online.TYPE_NOVEL -> currentChapter.getNovelHtmlDocument()
            // The comic case indexes the list directly, because currentChapter would throw for
            // this type.
            Online.TYPE_COMIC -> onlineNovel.chapterList[currentChapterIndex].getComicHtmlDocument()
            else -> throw Exception("书籍类型错误")
        }

    // 是否是最后一章
    val isLastChapter: Boolean
        get() {
            return when (online?.type) {
                // For example, with 10 chapters lastIndex is 9, so only index 9 counts as last.
                Online.TYPE_NOVEL -> onlineNovel.chapterList.lastIndex == currentChapterIndex
                else -> throw Exception("书籍类型错误")
            }
        }

    /**
     * 通过所给的 OnlineChapter 获得其在章节列表中的 index
     *
     * @param onlineChapter OnlineChapter 对象
     */
    fun getChapterIndexByChapter(onlineChapter: OnlineChapter): Int {
        return when (online?.type) {
            // Returns -1 when the chapter is not in the list, following the standard indexOf
            // contract.
            Online.TYPE_NOVEL -> onlineNovel.chapterList.indexOf(onlineChapter)
            else -> throw Exception("书籍类型错误")
        }
    }

    // 获得章节列表
    val chapterList: List<OnlineChapter>
        get() {
            return when (online?.type) {
                Online.TYPE_NOVEL -> onlineNovel.chapterList
                else -> throw Exception("书籍类型错误")
            }
        }

    /**
     * 获得在线小说
     */
    val onlineNovel: OnlineBook
        get() = online?.onlineBook ?: throw Exception("小说数据为空")


    /**
     * 获得当前网络小说章节的句子数组，单位是页
     *
     * @param sentences 句子列表的回调
     */
    fun getNovelChapterSentences(sentences: (List<String>) -> Unit) {
        // Splits the current chapter's paragraphs into page-sized sentence lists and passes them
        // to the caller's callback.
        SentenceUtils.getSentencesByPage(
            onlineNovel.chapterList[currentChapterIndex].onlineParagraphs,
            sentences
        )
    }

    // 章节标题
    val novelChapterTitle: String
        get() = onlineNovel.chapterList[currentChapterIndex].title

    /**
     * 更改表格的显示状态
     */
    fun switchTableVisibility(visibleState: VisibleState) {
        // Skipping equal values avoids notifying observers when nothing changed; setting the value
        // requires the main thread.
        if (showTable.value != visibleState) {
            _showTable.value = visibleState
        }
    }

    /**
     * 获取网络小说
     */
    fun getOnlineNovelWithChapter(
        bookMD5: String,
        prefix: String,
        onStart: () -> Unit,
        onEnd: (RequestResult<Online>) -> Unit,
    ) {
        // 开启协程前需要执行的操作
        onStart()
        // 开启协程从网络获取小说
        viewModelScope.launch(Dispatchers.IO) {
            // 获得书籍id
            val unzippedId = bookMD5.removePrefix(prefix)

            // 获取本地的书籍数据
            book = BookDatabase.getDatabase().bookDao().queryBookByMD5(bookMD5)

            // 获得当前在线书籍章节
            currentChapterIndex = book?.progression?.get(0) ?: 0
            // 获得当前网页加载位置
            currentWebViewPosition = book?.progression?.get(2) ?: 0

            // 获取网络上的书籍和章节数据
            val onlineBook = bookService.getNovelById(unzippedId)
            // The book and the chapter list are fetched one after the other with the same id, so
            // the load takes both round trips.
            val onlineChapters = bookService.getNovelChaptersById(unzippedId)

            // Chapters are attached only when both requests succeed; otherwise the book result is
            // passed on unchanged.
            if (onlineChapters is RequestSuccess) {
                val chapterList = onlineChapters.data
                if (onlineBook is RequestSuccess) {
                    // A successful chapter request with null data leaves an empty chapter list
                    // rather than a null one.
                    onlineBook.data?.onlineBook?.chapterList = chapterList ?: listOf()
                }
            }
            // onEnd receives the book result even when the chapter request failed, so the caller
            // must check the result.
            withContext(Dispatchers.Main) {
                onEnd(onlineBook)
            }
        }
    }

    /**
     * 获得在线书籍章节内容
     *
     * @param onlineChapter 需要获得内容的章节
     */
    fun getOnlineBookContent(
        onlineChapter: OnlineChapter,
        onStart: () -> Unit,
        onEnd: (RequestResult<List<String>>) -> Unit,
    ) {
        when (online?.type) {
            // Only novels are supported; any other type throws on the calling thread before
            // onStart is called.
            Online.TYPE_NOVEL -> getOnlineNovelContent(onlineChapter, onStart, onEnd)
            else -> throw Exception("书籍类型错误")
        }
    }

    /**
     * 获得在线小说章节段落
     *
     * @param onlineChapter 需要获得段落的章节
     */
    private fun getOnlineNovelContent(
        onlineChapter: OnlineChapter,
        onStart: () -> Unit,
        onEnd: (RequestResult<List<String>>) -> Unit,
    ) {
        // 开启协程前需要执行的操作
        onStart()
        // The chapter's content field is passed to the service as the value that identifies what
        // to fetch.
        viewModelScope.launch(Dispatchers.IO) {
            // 获得章节内容
            val contents = bookService.getNovelContent(onlineChapter.content)

            // 切换到主线程
            withContext(Dispatchers.Main) {
                // The result is passed on as it is, success or failure, and the caller handles
                // both cases.
                onEnd(contents)
            }
        }
    }
}
