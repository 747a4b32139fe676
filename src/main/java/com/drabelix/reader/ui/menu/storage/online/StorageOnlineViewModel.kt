/*
 * Runs online book lookups, a random pick and a search, off the main thread and hands each
 * RequestResult back to the caller on the main thread, with an onStart call before each request
 * begins.
 */
package com.drabelix.reader.ui.menu.storage.online

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.reader.http.entity.RequestResult
import com.drabelix.reader.http.request.StorageOnlineBookSearchRequest
import com.drabelix.reader.http.service.BookService
import com.drabelix.reader.ui.core.entity.OnlineBook
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageOnlineViewModel : ViewModel() {

    private val bookService = BookService()

    /**
     * onStart runs at once on the caller's thread, the fetch runs on IO, and onEnd then runs on
     * Main. If the view model is cleared first, the job is cancelled and onEnd may never run.
     */
    fun getOnlineBookRandom(number: Int, onStart: () -> Unit, onEnd: (RequestResult<List<OnlineBook>>) -> Unit) {
        onStart()
        viewModelScope.launch(Dispatchers.IO) {
            bookService.getOnlineBookRandom(number).let {
                withContext(Dispatchers.Main) {
                    onEnd(it)
                }
            }
        }
    }

    /**
     * Follows the same start, IO fetch and Main callback order, passing the request through to
     * searchNovel unchanged.
     */
    fun searchOnlineBook(request: StorageOnlineBookSearchRequest, onStart: () -> Unit, onEnd: (RequestResult<List<OnlineBook>>) -> Unit) {
        onStart()
        viewModelScope.launch(Dispatchers.IO) {
            bookService.searchNovel(request).let {
                withContext(Dispatchers.Main) {
                    onEnd(it)
                }
            }
        }
    }


}
