/*
 * Holds reading state for a crawled book: the source, the book, the chapter list, the current
 * chapter index and a cache of chapter text. getChapterList restores the saved position from the
 * database, then fetches the chapter list and passes it to onEnd. chapterList is never set here,
 * so the caller must assign it before currentChapter, getCrawlContent or preCacheContent index
 * into it. getCrawlContent serves the current chapter from the cache or fetches it, then starts
 * prefetching its neighbours.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.drabelix.base.helper.LogHelper
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.entities.CrawlChapter
import com.drabelix.crawler.data.webBook.WebBook
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.util.SentenceUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.nodes.Document
import java.util.concurrent.ConcurrentHashMap

class CrawlViewModel : CoreCommonViewModel() {

    var book: Book? = null
    /**
     * Both lateinit fields must be assigned before getChapterList or getCrawlContent runs, or
     * reading them throws UninitializedPropertyAccessException.
     */
    lateinit var bookSource: BookSource
    lateinit var crawlBook: CrawlBook
    var currentChapterIndex: Int = 0

    var currentWebViewPosition: Int = 0

    var chapterList: List<CrawlChapter> = emptyList()

    private val _showTable = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    val showTable: LiveData<VisibleState>
        get() = _showTable

    /**
     * A concurrent map, because preCacheContent writes to it from several IO coroutines while
     * getCrawlContent reads and writes it on Main.
     */
    val index2Content: MutableMap<Int, String> = ConcurrentHashMap()

    /**
     * Throws IndexOutOfBoundsException while chapterList is empty or currentChapterIndex is
     * outside it.
     */
    val currentChapter: CrawlChapter
        get() = chapterList[currentChapterIndex]

    fun getCrawlContent(onStart: () -> Unit, onEnd: (OptionResult<List<String>>) -> Unit) {
        onStart()
        val chapter = currentChapter
        // On a cache hit, onEnd runs at once on the calling thread with no coroutine; on a miss it
        // runs later on Main.
        val content = index2Content[chapter.index]
        if (content == null) {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val crawlChapterContent = WebBook.getContentAwait(bookSource, crawlBook, chapter)
                    withContext(Dispatchers.Main) {
                        index2Content[chapter.index] = crawlChapterContent
                        onEnd(OptionSuccess(crawlChapterContent.lines()))
                        // Prefetching starts only after a successful fetch, so a failed chapter
                        // triggers no neighbour requests.
                        preCacheContent()
                    }
                } catch (ce: Exception) {
                    withContext(Dispatchers.Main) {
                        onEnd(OptionError(message = ce.message))
                    }
                }
            }
        } else onEnd(OptionSuccess(content.lines()))
    }

    // Prefetches the content of the chapters within CACHE_COUNT of the current one
    fun preCacheContent() {
        // Clamps the window to the list. With index 1, CACHE_COUNT 3 and 10 chapters, start is 0
        // and end is min(4, 9) = 4, so chapters 0 to 4 are requested.
        val start = if (currentChapterIndex - CACHE_COUNT < 0) 0 else currentChapterIndex - CACHE_COUNT
        val end =
            (currentChapterIndex + CACHE_COUNT).let { if (it > chapterList.lastIndex) chapterList.lastIndex else it }
        for (i in start..end) {
            // Each chapter is fetched in its own coroutine. A cached entry is skipped, and
            // failures are only logged, never reported to the UI.
            viewModelScope.async(Dispatchers.IO) {
                try {
                    if (index2Content[i] != null) return@async
                    val chapterContent =
                        WebBook.getContentAwait(bookSource, crawlBook, chapterList[i])
                    index2Content[i] = chapterContent
                } catch (e: Exception) {
                    LogHelper.e("获取内容", e)
                }
            }
        }
    }

    val contentDocument: Document
        get() = currentChapter.htmlDocument

    val isLastChapter: Boolean
        get() = currentChapterIndex == chapterList.lastIndex

    fun getChapterIndexByChapter(crawlChapter: CrawlChapter): Int = chapterList.indexOf(crawlChapter)


    fun getChapterList(onStart: () -> Unit, onEnd: (OptionResult<List<CrawlChapter>>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                LogHelper.d("获取章节列表", "开始获取${crawlBook.name}章节列表")
                onStart()
            }
            // The saved book is looked up by crawlBook.bookUrl. A null result leaves both position
            // fields unchanged.
            val book = BookDatabase.getDatabase().bookDao().queryBookByMD5(crawlBook.bookUrl)
            this@CrawlViewModel.book = book
            // Progression element 0 is the chapter index and element 2 is the web view position;
            // missing elements fall back to 0. For example, [5, 7] gives chapter 5 and position 0.
            book?.progression?.also { progression ->
                currentChapterIndex = if (progression.lastIndex >= 0) progression[0] else 0
                currentWebViewPosition = if (2 <= progression.lastIndex) progression[2] else 0
            }

            try {
                val crawlChapterList = WebBook.getChapterListAwait(bookSource, crawlBook).getOrThrow()
                withContext(Dispatchers.Main) {
                    LogHelper.d("获取章节列表", "获取${crawlBook.name}章节列表成功")
                    onEnd(OptionSuccess(crawlChapterList))
                }
            } catch (ce: Exception) {
                withContext(Dispatchers.Main) {
                    LogHelper.d("获取章节列表", "获取${crawlBook.name}章节列表失败:${ce.message}")
                    onEnd(OptionError(message = ce.message))
                }
            }
        }
    }


    fun getNovelChapterSentences(sentences: (List<String>) -> Unit) {
        val crawlParagraphs = currentChapter.crawlParagraphs
        SentenceUtils.getSentencesByPage(crawlParagraphs, sentences)
    }

    val novelChapterTitle: String get() = currentChapter.title


    fun switchTableVisibility(visibleState: VisibleState) {
        // Sets the value only when it changes, so observers are not notified again for the same
        // state. It uses setValue, so it must be called on the main thread.
        if (showTable.value != visibleState) _showTable.value = visibleState
    }

    companion object {
        /**
         * The prefetch radius: up to three chapters on each side of the current one, or seven
         * chapters in all.
         */
        const val CACHE_COUNT = 3
    }

}
