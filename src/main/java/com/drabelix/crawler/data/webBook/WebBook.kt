package com.drabelix.crawler.data.webBook

import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.entities.CrawlChapter
import com.drabelix.crawler.data.entities.SearchBook
import com.drabelix.crawler.help.http.addHeaders
import com.drabelix.reader.http.OkHttpUtils
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import java.io.IOException
import java.net.URLEncoder

/**
 * The crawler: fetches a book source's pages and reads them with the source's rules. A rule is a
 * jsoup CSS selector with an optional "@text" or "@attribute" ending, or a "$." path when the page
 * is JSON (docs/crawler-rules.md).
 */
object WebBook {

    /**
     * One page of search results for key. A disabled source, or one with no searchUrl or search
     * rule, finds nothing.
     */
    suspend fun searchBookAwait(bookSource: BookSource, key: String, page: Int): ArrayList<SearchBook> =
        withContext(Dispatchers.IO) {
            val rule = bookSource.ruleSearch
            val searchUrl = bookSource.searchUrl
            val books = ArrayList<SearchBook>()
            if (!bookSource.enabled || searchUrl.isNullOrBlank() || rule?.bookList.isNullOrBlank()) {
                return@withContext books
            }
            val url = searchUrl.replace("{{key}}", URLEncoder.encode(key, "UTF-8"))
                .replace("{{page}}", page.toString())
            val result = fetch(bookSource, absolute(bookSource.bookSourceUrl, url))
            for (node in result.list(rule!!.bookList!!)) {
                val book = SearchBook(
                    bookUrl = absolute(result.url, result.string(node, rule.bookUrl)),
                    origin = bookSource.bookSourceUrl,
                    name = result.string(node, rule.name),
                    author = result.string(node, rule.author),
                    coverUrl = rule.coverUrl?.let { absolute(result.url, result.string(node, it)) },
                    intro = rule.intro?.let { result.string(node, it) },
                    latestChapterTitle = rule.lastChapter?.let { result.string(node, it) }
                )
                if (book.name.isNotEmpty() && book.bookUrl.isNotEmpty()) books.add(book)
            }
            books
        }

    /**
     * The chapters of book, read from its table of contents: book.tocUrl, else the URL the book
     * info rule reads from the book page (kept in book.tocUrl), else the book page itself.
     */
    suspend fun getChapterListAwait(bookSource: BookSource, book: CrawlBook): Result<List<CrawlChapter>> =
        withContext(Dispatchers.IO) {
            runCatching {
                val rule = bookSource.ruleToc
                if (rule?.chapterList.isNullOrBlank()) throw IllegalStateException("书源${bookSource.bookSourceName}没有目录规则")
                if (book.tocUrl.isEmpty()) {
                    book.tocUrl = bookSource.ruleBookInfo?.tocUrl?.takeIf { it.isNotBlank() }?.let { tocRule ->
                        val bookPage = fetch(bookSource, book.bookUrl)
                        absolute(bookPage.url, bookPage.string(bookPage.root, tocRule))
                    }?.takeIf { it.isNotEmpty() } ?: book.bookUrl
                }
                val toc = fetch(bookSource, book.tocUrl)
                toc.list(rule!!.chapterList!!).mapIndexed { index, node ->
                    CrawlChapter(
                        url = absolute(toc.url, toc.string(node, rule.chapterUrl)),
                        title = toc.string(node, rule.chapterName),
                        index = index
                    )
                }
            }
        }

    /**
     * The text of chapter, one paragraph a line.
     */
    suspend fun getContentAwait(bookSource: BookSource, book: CrawlBook, chapter: CrawlChapter): String =
        withContext(Dispatchers.IO) {
            val rule = bookSource.ruleContent?.content
            if (rule.isNullOrBlank()) throw IllegalStateException("书源${bookSource.bookSourceName}没有正文规则")
            val page = fetch(bookSource, chapter.url)
            page.strings(page.root, rule).map { it.trim() }.filter { it.isNotEmpty() }.joinToString("\n")
        }

    /**
     * GETs url with the source's headers (its header field, a JSON object of name to value). A
     * body that starts with { or [ is read as JSON, anything else as HTML in the charset its
     * headers or meta tag give.
     */
    private fun fetch(bookSource: BookSource, url: String): Page {
        val headers = bookSource.header?.takeIf { it.isNotBlank() }?.let { header ->
            JsonParser.parseString(header).asJsonObject.entrySet().associate { it.key to it.value.asString }
        } ?: emptyMap()
        val request = Request.Builder().url(url).apply { addHeaders(headers) }.build()
        OkHttpUtils.client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}: $url")
            val finalUrl = response.request.url.toString()
            val body = response.body!!
            val charset = body.contentType()?.charset()
            val bytes = body.bytes()
            val text = String(bytes, charset ?: Charsets.UTF_8).trimStart()
            return if (text.startsWith("{") || text.startsWith("[")) {
                Page(finalUrl, JsonParser.parseString(text))
            } else {
                Page(finalUrl, Jsoup.parse(bytes.inputStream(), charset?.name(), finalUrl))
            }
        }
    }

    /**
     * value resolved against base; an empty value stays empty.
     */
    private fun absolute(base: String, value: String): String =
        if (value.isEmpty()) value else base.toHttpUrlOrNull()?.resolve(value)?.toString() ?: value

    /**
     * A fetched page: its root node is a jsoup Document or a JsonElement.
     */
    private class Page(val url: String, val root: Any) {

        /** The nodes a list rule selects. */
        fun list(rule: String): List<Any> = if (rule.startsWith("$.")) {
            when (val found = path(root as JsonElement, rule)) {
                null -> emptyList()
                else -> if (found.isJsonArray) found.asJsonArray.toList() else listOf(found)
            }
        } else {
            (root as Element).select(rule).toList()
        }

        /** The first value a field rule reads from node; "" when the rule is null or finds nothing. */
        fun string(node: Any, rule: String?): String =
            if (rule.isNullOrBlank()) "" else strings(node, rule).firstOrNull()?.trim() ?: ""

        /** Every value a field rule reads from node. */
        fun strings(node: Any, rule: String): List<String> {
            if (rule.startsWith("$.")) {
                val found = path(node as JsonElement, rule) ?: return emptyList()
                val values = if (found.isJsonArray) found.asJsonArray.toList() else listOf(found)
                return values.filterNot { it.isJsonNull }
                    .map { if (it.isJsonPrimitive) it.asString else it.toString() }
            }
            val at = rule.lastIndexOf('@')
            val selector = if (at < 0) rule else rule.substring(0, at).trim()
            val extract = if (at < 0) "text" else rule.substring(at + 1).trim()
            val element = node as Element
            val elements = if (selector.isEmpty()) listOf(element) else element.select(selector)
            return elements.map { if (extract == "text") it.text() else it.attr(extract) }
        }

        /** Follows the keys of a "$.a.b" path from element; null when a key is missing. */
        private fun path(element: JsonElement, rule: String): JsonElement? =
            rule.removePrefix("$.").split('.').filter { it.isNotEmpty() }.fold(element as JsonElement?) { current, key ->
                current?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)
            }
    }
}
