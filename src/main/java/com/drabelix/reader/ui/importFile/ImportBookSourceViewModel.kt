package com.drabelix.reader.ui.importFile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.BookService
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import timber.log.Timber

/**
 * Imports book sources into the book_sources table: from a URL, from the JSON text of one source
 * or a list of them, and from the app's server.
 */
class ImportBookSourceViewModel : ViewModel() {

    /**
     * input is either a URL whose body is the JSON, or the JSON itself (it starts with [ or {).
     * The callback runs on the main thread with the imported sources or the error.
     */
    fun importSource(input: String, callback: (OptionResult<List<BookSource>>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val result: OptionResult<List<BookSource>> = try {
                val text = input.trim()
                val json = if (text.startsWith("[") || text.startsWith("{")) text else download(text)
                val sources = parseSources(json)
                BookDatabase.database.bookSourceDao().insertBookSourceList(sources)
                OptionSuccess(sources)
            } catch (e: Exception) {
                Timber.e(e)
                OptionError(message = e.message ?: e.javaClass.simpleName)
            }
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    /**
     * Pulls the server's book sources and stores them; a failure only logs.
     */
    fun pullRemoteBookSource() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val res = BookService().getBookSource()
                if (res is RequestSuccess) {
                    res.data?.let { BookDatabase.database.bookSourceDao().insertBookSourceList(parseSources(it)) }
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    private fun download(url: String): String {
        val request = Request.Builder().url(url).build()
        OkHttpUtils.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
            return response.body!!.string()
        }
    }

    private fun parseSources(json: String): List<BookSource> {
        val element = JsonParser.parseString(json)
        val gson = Gson()
        val array = if (element.isJsonArray) element.asJsonArray.toList() else listOf(element)
        return array.map { gson.fromJson(it, BookSource::class.java) }
            .filter { it.bookSourceUrl.isNotEmpty() }
    }
}
