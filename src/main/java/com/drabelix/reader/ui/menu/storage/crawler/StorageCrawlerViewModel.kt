/*
 * A ViewModel that searches every stored book source at once for a keyword and page, and collects
 * the hits into one shared list handed to the UI on the main thread. searchBooks cancels any
 * running search and may clear the list first. It then loads the sources from the database and
 * starts one async task per source, appending non-empty results while the keyword is unchanged.
 * Finally it reports success, or an error when no sources exist. The keyWords property must
 * already equal the searched keyword, or every result is dropped.
 */
package com.drabelix.reader.ui.menu.storage.crawler

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.drabelix.base.helper.OPTION_SUCCESS
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.SearchBook
import com.drabelix.crawler.data.webBook.WebBook
import com.drabelix.reader.db.BookDatabase

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * 爬虫搜索界面
 */

class StorageCrawlerViewModel: ViewModel()
{
    /**
     * Compared with the keyWords argument of searchBooks: results are appended only while the two
     * are equal, so leaving this null discards them all.
     */
    var keyWords: String? = null

    var currentPage = 1

    private var isLastPage = false

    /**
     * Kept so that the next searchBooks call can cancel the search still running.
     */
    private var searchJob: Job? = null

    /**
     * Changed only on the main dispatcher; the callback gets this same instance each time, not a
     * copy.
     */
    val searchBookList = mutableListOf<SearchBook>()

    private var bookSourceList = listOf<BookSource>()

    fun reset(){
        keyWords = null
        currentPage = 1
        isLastPage = false
    }


    suspend fun initBookSource(): List<BookSource>
    {
        // searchBooks reads the sources from the database again and does not use this cached list.
        bookSourceList = BookDatabase.getDatabase().bookSourceDao().getBookSourceList()
        return bookSourceList
    }

    fun searchBooks(keyWords: String,
                    page: Int,
                    reset: Boolean = false,
                    searchBooksCallback: (List<SearchBook>) -> Unit,
                    optionResult: ((OptionResult<*>) -> Unit)? = null
    ){
        // Cancelling stops the earlier search's tasks from appending to the list once they return.
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            // Clearing on the main thread first, and telling the UI, empties the display before
            // any new hits arrive.
            if(reset){
                withContext(Dispatchers.Main){
                    searchBookList.clear()
                    searchBooksCallback(searchBookList)
                }
            }
            val bookSourceList = BookDatabase.getDatabase().bookSourceDao().getBookSourceList()
            if(bookSourceList.isNotEmpty()){
                bookSourceList.map { bookSource ->
                    async {
                        // Each source catches its own failure, so one broken source is logged and
                        // the others still finish before awaitAll returns.
                        try {
                            val list: ArrayList<SearchBook>  = WebBook.searchBookAwait(bookSource, keyWords, page)
                            // The isActive check drops hits from a cancelled search, and the
                            // comparison drops stale ones: with the property set to "a", results
                            // for a search on "b" are thrown away.
                            if(isActive && this@StorageCrawlerViewModel.keyWords == keyWords){
                                Timber.tag("书源搜索").d("搜索到书籍:${list.size}")
                                if (list.isNotEmpty()){
                                    withContext(Dispatchers.Main){
                                        searchBookList.addAll(list)
                                        searchBooksCallback(searchBookList)
                                    }
                                }
                            }
                        }catch (e: Exception){
                            Timber.tag("书源搜索").e(e)
                        }
                    }
                }.awaitAll()
                // Reached only once every per-source task has finished.
                Timber.tag("书源搜索").d("搜索结束")
                withContext(Dispatchers.Main){
                    optionResult?.invoke(OPTION_SUCCESS)
                }
            }else{
                // An empty source table ends the search with an error rather than success.
                withContext(Dispatchers.Main){
                    Timber.tag("书源搜索").d("书源为空")
                    optionResult?.invoke(OptionError(message = "请先导入书源"))
                }
            }
        }
        // A search superseded by a newer one still finishes the caller's pending refresh or load-more.
        searchJob?.invokeOnCompletion { cause ->
            if (cause != null) viewModelScope.launch(Dispatchers.Main) { optionResult?.invoke(OPTION_SUCCESS) }
        }
    }


    fun getBookSourceByUrl(url: String,optionResult: (OptionResult<BookSource?>) -> Unit)
    {
        viewModelScope.launch (Dispatchers.IO){
            val bookSource = BookDatabase.getDatabase().bookSourceDao().getBookSourceByUrl(url)
            withContext(Dispatchers.Main){
                // A missing URL is reported as an error instead of a success holding null.
                optionResult.invoke(if (bookSource != null) OptionSuccess(bookSource) else OptionError(message = "书源不存在"))
            }
        }
    }


}
