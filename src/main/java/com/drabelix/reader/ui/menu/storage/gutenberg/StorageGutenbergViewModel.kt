/*
 * Holds the book list shown by the Gutenberg storage screen, filled either by a random listing or
 * by paged keyword search through GutenbergUtils, whose callbacks deliver OptionResult values.
 * Only one list-loading job runs at a time: each randomBooks or searchBooks call cancels searchJob
 * before launching a new one on the IO dispatcher. Results reach the LiveData on the UI thread;
 * random listing replaces the list while search appends each page to it. Detail lookups run on
 * their own and are not cancelled by the list jobs.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils
import com.drabelix.base.helper.OPTION_SUCCESS
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.utils.ChineseUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageGutenbergViewModel : ViewModel() {
    private var searchJob: Job? = null
    private val _gutenbergBooks = MutableLiveData<List<Gutenberg>>(listOf())
    private var isLastPage = false
    val gutenbergBooks: LiveData<List<Gutenberg>>
        get() = _gutenbergBooks

    var keyWords: String? = null
        set(value) {
            // Stores the value passed through ChineseUtils.s2t, and null stays null; searchBooks
            // uses its own keyWords parameter, not this property.
            field = value?.let { ChineseUtils.s2t(it) }
        }

    fun randomBooks() {
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            GutenbergUtils.sortByRandom {
                // Drops results that arrive after a newer call cancelled this job, so stale data
                // never overwrites the list.
                if (isActive) {
                    when (it) {
                        is OptionSuccess -> {
                            ThreadUtils.runOnUiThread {
                                // Replaces the whole list, with null data giving an empty list; an
                                // OptionError leaves the list as it was.
                                _gutenbergBooks.value = it.data ?: emptyList()
                            }
                        }

                        is OptionError -> {
                        }
                    }
                }
            }
        }
    }

    fun searchBooks(
        keyWords: String,
        reset: Boolean = false,
        optionResult: ((OptionResult<*>) -> Unit)? = null
    ) {
        searchJob?.cancel()
        searchJob = viewModelScope.launch(Dispatchers.IO) {
            if(reset){
                withContext(Dispatchers.Main){
                    _gutenbergBooks.value = emptyList()
                }
            }
            // start_index counts from 1: the next book after those already shown. With reset, the
            // list is emptied on Main first, so a fresh search starts from 1.
            GutenbergUtils.quickSearch(
                keyWords,
                (gutenbergBooks.value?.size?:0) + 1
            ) {
                // Same cancellation guard as in randomBooks, so a superseded search cannot append
                // its page.
                if (isActive) {
                    when (it) {
                        is OptionSuccess -> {
                            ThreadUtils.runOnUiThread {
                                val list = mutableListOf<Gutenberg>()
                                // With 20 books shown and a page of 10 returned, the list grows to
                                // 30, so the next call asks from index 31.
                                list.addAll(gutenbergBooks.value?: emptyList())
                                list.addAll(it.data ?: emptyList())
                                // Append the new page to the books already loaded
                                _gutenbergBooks.value = list
                                optionResult?.invoke(OPTION_SUCCESS)
                            }
                        }

                        is OptionError -> {
                            ThreadUtils.runOnUiThread {
                                // Errors go to the caller unchanged and the loaded list is kept.
                                optionResult?.invoke(it)
                            }
                        }
                    }
                }
            }
        }
        // A job that ends early (for example superseded by a newer call) still completes the
        // caller's pending refresh or load-more.
        searchJob?.invokeOnCompletion { cause ->
            if (cause != null) {
                ThreadUtils.runOnUiThread {
                    optionResult?.invoke(OPTION_SUCCESS)
                }
            }
        }
    }

    fun getDetailsByGutenberg(
        gutenberg: Gutenberg,
        optionResult: ((OptionResult<Gutenberg>) -> Unit)? = null
    ) {
        // Not stored in searchJob, so list loading never cancels it; only the clearing of
        // viewModelScope does.
        viewModelScope.launch(Dispatchers.IO) {
            GutenbergUtils.getDetail(gutenberg) {
                ThreadUtils.runOnUiThread {
                    optionResult?.invoke(it)
                }
            }
        }
    }
}
