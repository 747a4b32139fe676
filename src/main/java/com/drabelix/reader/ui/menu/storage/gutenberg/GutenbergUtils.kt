/*
 * Fetches pages from the host in Preferences.gutenbergHost through JsoupUtils.jsoupGet and turns
 * the HTML into Gutenberg and GutenbergFile objects. Each search builds a parameter map, requests
 * a path under baseUrl and parses the Document on success. On OptionError it hands the same error
 * object straight to the caller's callback. Quick search and the three sort listings share
 * getGutenbergListByDocument, which reads li.booklink entries. advancedSearch reads table rows
 * instead, and getDetail fills an existing Gutenberg in place from its detail page, while the
 * enums supply the values advancedSearch sends and labels for display.
 */
package com.drabelix.reader.ui.menu.storage.gutenberg

import android.util.Log
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.utils.JsoupUtils
import com.drabelix.reader.config.Preferences
import org.jsoup.nodes.Document

/**
 * 古腾堡项目工具
 */
object GutenbergUtils {

    /**
     * 古腾堡计划 (the host set in Preferences.gutenbergHost)
     */
    val baseUrl: String get() = Preferences.gutenbergHost

    /**
     * Sent as the submit_search value by both quickSearch and advancedSearch.
     */
    const val optionSearch = "search"
    const val optionBrowse = "browse"
    const val optionResults = "results"

    const val targetEbooks = "ebooks"

    /**
     * 快速检索→古腾堡项目
     * @param query 关键词
     * @param startIndex 起始索引
     */
    fun quickSearch(query: String, startIndex: Int = 0, optionResult: (OptionResult<List<Gutenberg>>) -> Unit) {
        // Example: quickSearch("poe", 25) sends query=poe, submit_search=search and
        // start_index=25. The offset is passed through as a plain number, so the caller decides
        // the paging step.
        val map = mutableMapOf<String, String>()
        map["query"] = query
        map["submit_search"] = optionSearch
        map["start_index"] = startIndex.toString()
        // The path is appended to baseUrl with no separator added, so the request goes to baseUrl
        // followed by /ebooks/search/.
        JsoupUtils.jsoupGet("$baseUrl/ebooks/search/", map, null) { optionResultJsoupOutput ->
            when (optionResultJsoupOutput) {
                is OptionSuccess -> {
                    // The document may be null. getGutenbergListByDocument then returns an empty
                    // list, so a missing document and a page with no hits reach the caller the
                    // same way.
                    val document = optionResultJsoupOutput.data
                    val data = getGutenbergListByDocument(document)
                    optionResult.invoke(OptionSuccess(data))
                }
                is OptionError -> {
                    optionResult.invoke(optionResultJsoupOutput)
                }
            }
        }
    }

    /**
     * 高级检索
     */
    fun advancedSearch(
        author: String? = null,//作者
        title: String? = null,//书名
        subject: String? = null,//关键词
        lang: Language = Language.Any,//语言
        locc: LoCC = LoCC.Any,//书籍主题
        filetype: Filetype = Filetype.Any,//文件类型
        pageNo: Int = 1,//指定页
        optionResult: (OptionResult<List<Gutenberg>>) -> Unit) {
        // Null author, title and subject are left out of the map, while lang, locc and filetype
        // are always sent as their enum value. Example: advancedSearch(author = "Twain", pageNo =
        // 2) yields author, lang, locc, filetype, submit_search=search and pageno=2, with no title
        // or subject key.
        val map = mutableMapOf<String, String>()
        author?.let { map.put("author", it) }
        title?.let { map.put("title", it) }
        subject?.let { map.put("subject", it) }
        map.put("lang", lang.value)
        map.put("locc", locc.value)
        map.put("filetype", filetype.value)
        map["submit_search"] = optionSearch
        map["pageno"] = pageNo.toString()

        // This uses the results path rather than the search path, and the page is parsed as a
        // table, not as li.booklink entries.
        JsoupUtils.jsoupGet("$baseUrl/ebooks/results/", map, null) { jsoupOut ->
            when (jsoupOut) {
                is OptionSuccess -> {
                    val document = jsoupOut.data
                    val data = mutableListOf<Gutenberg>()
                    document?.let {
                        // Only rows with class evenrow or oddrow are read, so header rows are not
                        // picked up.
                        val result = it.select("tr.evenrow,tr.oddrow")

                        result.forEach { element ->
                            // 1.获取下级所有的 td 标签内容
                            val tdGroup = element.select("td")

                            // Cells are read by position: index 2 holds the author link, 3 the
                            // title link and 4 the language text. A row with fewer than four
                            // cells, or without an anchor in either of the first two of these, is
                            // skipped silently.
                            val authorEle = tdGroup.getOrNull(2) ?: return@forEach
                            val authorAttribute = authorEle.selectFirst("a") ?: return@forEach
                            val authorHref = authorAttribute.attr("href")
//                            <td class="column-title"><a href="/ebooks/7" class="link">The Declaration of
//                            Independence of the United States of America</a></td>
                            val titleEle = tdGroup.getOrNull(3) ?: return@forEach
                            val titleAttribute = titleEle.selectFirst("a") ?: return@forEach
                            val detailHref = titleAttribute.attr("href")
                            val title = titleAttribute.text()
                            // A missing fifth cell leaves language empty instead of dropping the
                            // row.
                            val language = tdGroup.getOrNull(4)?.text()
                            data.add(
                                Gutenberg(
                                    detailHref = detailHref, title = title,
                                    authorInfo = authorAttribute.text(), authorHref = authorHref,
                                    language = language ?: ""
                                )
                            )
                        }
                    }
                    // Reached with an empty list when the document is null or no row qualified.
                    optionResult.invoke(OptionSuccess(data))
                }
                is OptionError -> {
                    optionResult.invoke(jsoupOut)
                }
            }
        }
    }

    /**
     * 按下载量排序
     */
    fun sortByDownloads(optionResult: (OptionResult<List<Gutenberg>>) -> Unit) {
        // Requests the search path with only sort_order set, and the result is read by the same
        // parser as quickSearch, so the page must use the li.booklink layout.
        val map = mutableMapOf<String, String>()
        map.put("sort_order", "downloads")
        JsoupUtils.jsoupGet("$baseUrl/ebooks/search/", map, null) { jsoupOut ->
            when (jsoupOut) {
                is OptionSuccess -> {
                    val document = jsoupOut.data
                    val data = getGutenbergListByDocument(document)
                    optionResult.invoke(OptionSuccess(data))
                }
                is OptionError -> {
                    optionResult.invoke(jsoupOut)
                }
            }
        }
    }

    fun sortByRandom(optionResult: (OptionResult<List<Gutenberg>>) -> Unit) {
        val map = mutableMapOf<String, String>()
        // Same request and parsing as sortByDownloads; only the sort_order value differs.
        map.put("sort_order", "random")
        JsoupUtils.jsoupGet("$baseUrl/ebooks/search/", map, null) { jsoupOut ->
            when (jsoupOut) {
                is OptionSuccess -> {
                    val document = jsoupOut.data
                    val data = getGutenbergListByDocument(document)
                    optionResult.invoke(OptionSuccess(data))
                }
                is OptionError -> {
                    optionResult.invoke(jsoupOut)
                }
            }
        }
    }

    fun sortByRelease(optionResult: (OptionResult<List<Gutenberg>>) -> Unit) {
        val map = mutableMapOf<String, String>()
        // Same request and parsing as sortByDownloads, ordered by release_date.
        map.put("sort_order", "release_date")
        JsoupUtils.jsoupGet("$baseUrl/ebooks/search/", map, null) { jsoupOut ->
            when (jsoupOut) {
                is OptionSuccess -> {
                    val document = jsoupOut.data
                    val data = getGutenbergListByDocument(document)
                    optionResult.invoke(OptionSuccess(data))
                }
                is OptionError -> {
                    optionResult.invoke(jsoupOut)
                }
            }
        }
    }

    /**
     * The URL is baseUrl concatenated directly with gutenberg.detailHref, as taken from a list
     * result such as "/ebooks/72788".
     */
    fun getDetail(gutenberg: Gutenberg, optionResult: (OptionResult<Gutenberg>) -> Unit) {
        JsoupUtils.jsoupGet(baseUrl + gutenberg.detailHref) { jsoupOut ->
            when (jsoupOut) {
                is OptionSuccess -> {
                    // Results are written into the passed Gutenberg, and the same object is
                    // returned on success, so anyone holding it sees the new files and
                    // bibliographic fields.
                    val files = mutableListOf<GutenbergFile>()
                    jsoupOut.data?.let {
                        /**
                         * <table class="files"><tbody><tr class="even"><td id="download0"><img style="clear: left; float: left;
                         * padding-right: 5px;" title="EPUB" src="/gutenberg/epub-red.small.png"></td><td><a type="text/plain" href="/
                         * files/7/7-h/7-h.htm" title="All using HTML only &amp;hellip;">The Declaration of Independence of the United
                         * States of America</a><span class="smaller files_file_files">(HTML)</span></td><td>1.27 MB</td><td><a class="
                         * translator" href="/help/file_formats.html">Help</a></td></tr></tbody></table>
                         * */
                        val result = it.select("table.files > tbody > tr")
                        println(result.size)
                        result.forEach { element ->
                            val tdElements = element.select("td")
                            val linkTd = tdElements.getOrNull(1)
                            val links = linkTd?.select("a")
                            // A row gives one GutenbergFile only when its second cell holds an
                            // anchor. Only the first anchor is read, and rows without one are
                            // skipped.
                            links?.first()?.let { filesFile ->
                                val type = filesFile.attr("type")
                                val href = filesFile.attr("href")
                                val text = filesFile.text()
                                val title = filesFile.attr("title")
                                // -1 means unknown size. It stays when the fourth cell is missing,
                                // or when its content attribute is empty or not a whole number,
                                // because toLong throws and the catch keeps the default. Example:
                                // content="1331200" gives 1331200, while an empty attribute gives
                                // -1.
                                var size = -1L
                                try {
                                    val sizeTd = tdElements.getOrNull(3)
                                    sizeTd?.let {
                                        val attribute = sizeTd.attr("content")
                                        size = attribute.toLong()
                                    }
                                } catch (_: Exception) {
                                }
                                println("打印数据为：$text,$title,$href,$type,$size")
                                files.add(
                                    GutenbergFile(
                                        name = text,
                                        title = title,
                                        downloadHref = href,
                                        mimeType = type,
                                        size = size
                                    )
                                )
                            }
                        }
                        // Replaces any earlier list, even with an empty one. When the document is
                        // null this line is not reached, and the old list stays.
                        gutenberg.gutenbergFiles = files

//                        <table class="bibrec"><tbody><tr><th>Author</th><td><a xmlns:pgterms="http://www.gutenberg.org/2009/pgterms/
//                        " rel="marcrel:aut" href="/ebooks/author/1638"><span property="pgterms:name">United States. Constitutional
//                        Convention (1787)</span></a></td></tr><tr><th>Title</th><td property="dcterms:title">The Declaration of
//                        Independence of the United States of America</td></tr>
                        val tableElements = it.select("table.bibrec > tbody > tr")
                        // Each bibrec row is matched by the exact text of its th cell. Unknown
                        // labels are ignored, and a label seen twice, such as two Author rows,
                        // leaves the last row's value.
                        tableElements.forEach { tableElement ->
                            val thElement = tableElement.selectFirst("th")
                            val text = thElement?.text()
                            val tdElement = tableElement.selectFirst("td")
                            Log.d("answer-test", "getDetail: ${thElement?.text()} == ${tdElement?.text()}")
                            when (text) {
                                "Title" -> {
                                    tdElement?.let {
                                        gutenberg.title = it.text()
                                    }
                                }
                                "Author" -> {
                                    tdElement?.let {
                                        // Only the first link in the Author cell is used, so
                                        // authorHref and authorInfo always describe the same
                                        // single author.
                                        val elements = it.selectFirst("a")
                                        elements?.let { a ->
                                            gutenberg.authorHref = a.attr("href")
                                            gutenberg.authorInfo = a.text()
                                        }
                                    }
                                }
                                "Language" -> {
                                    tdElement?.let {
                                        gutenberg.language = tdElement.text()
                                    }
                                }
                                "Credits" -> {
                                    tdElement?.let {
                                        gutenberg.credits = tdElement.text()
                                    }
                                }
                                "Release Date" -> {
                                    tdElement?.let {
                                        gutenberg.releaseDate = tdElement.text()
                                    }
                                }
                                "EBook-No." -> {
                                    tdElement?.let {
                                        gutenberg.eBookNo = tdElement.text()
                                    }
                                }
                                "Original Publication" -> {
                                    tdElement?.let {
                                        gutenberg.originalPublication = tdElement.text()
                                    }
                                }
                            }
                        }
                    }
                    Log.d("answer-test", "getDetail: $gutenberg")
                    // Success is reported even when the page had neither table; the object then
                    // comes back with its earlier values.
                    optionResult.invoke(OptionSuccess(gutenberg))
                }
                is OptionError -> {
                    optionResult.invoke(jsoupOut)
                }
            }
        }
    }

    /**
     * 将文档对象解析为古腾堡目录表
     */
    private fun getGutenbergListByDocument(document: Document?): List<Gutenberg> {
        // Entries without an a.link anchor are dropped. Cover is null when there is no
        // img.cover-thumb, while title, subtitle and extra become empty strings when their span is
        // missing, because text() of an empty selection is empty.
        val data: MutableList<Gutenberg> = ArrayList()
        document?.let {
            // <li class="booklink">
            val li = it.select("li.booklink")
            li?.let {
                li.forEach { liElement ->
                    //<a class="link" href="/ebooks/pg23397973.txt.utf-8">
                    val liA = liElement.selectFirst("a.link") ?: return@forEach
                    val detailHref = liA.attr("href")
//                    <img class="cover-thumb" alt="読み聞かれ下さい" src="//
                    val coverImg = liA.selectFirst("img.cover-thumb")
                    val cover = coverImg?.attr("src")
                    // <span class="title">小暮写眞</span>
                    val title = liA.select("span.title").text()
                    // <span class="subtitle">（北海道地方の古本屋）</span>
                    val subTitle = liA.select("span.subtitle").text()
                    // <span class="extra">3633 downloads</span>
                    val extra = liA.select("span.extra").text()// 3633 downloads

                    // extra keeps the raw text, for example "3633 downloads"; no download count is
                    // parsed out of it.
                    data.add(
                        Gutenberg(
                            detailHref = detailHref,
                            coverSrc = cover,
                            title = title,
                            subtitle = subTitle,
                            extra = extra
                        )
                    )
                }
            }
        }
        return data
    }

    /**
     * Each constant pairs a request value with a display label, and Any comes first.
     */
    enum class Category(val value: String, val showName: String) {
        Any("", "全部"),
        AudioBookHumanRead("1", "人声音频"),
        AudioBookComputerGenerated("2", "合成音频"),
        MusicRecorded("3", "录制音乐"),
        MusicSheet("4", "录制乐谱"),
        OtherRecordings("6", "其他音频"),
    }

    /**
     * advancedSearch sends these values unchanged as the lang parameter.
     */
    enum class Language(val value: String, val showName: String) {
        Any("", "全部"),
        Chinese("zh", "中文"),
        Danish("da", "丹麦语"),
        Dutch("nl", "荷兰语"),
        English("en", "英语"),
        Finnish("fi", "芬兰语"),
        French("fr", "法语"),
        German("de", "德语"),
        Greek("el", "希腊语"),
        Hungarian("hu", "匈牙利语"),
    }

    /**
     * 书籍主题
     */
    enum class LoCC(val value: String, val showName: String) {
        /**
         * Only Any exists here, so every advancedSearch call sends this value as locc.
         */
        Any("", "全部"),
    }

    /**
     * advancedSearch sends these values unchanged as the filetype parameter.
     */
    enum class Filetype(val value: String, val showName: String) {
        Any("", "全部"),
        EpubHandCrafted("epub.dp", "手工录入EPUB"),
        EpubNoImages("epub.noimages", "纯文字EPUB"),
        EpubImages("epub.images", "带图EPUB"),
        Pdf("pdf", "PDF"),
        PdfGen("pdf.gen", "生成的PDF"),
        PdfNoImages("pdf.noimages", "无图PDF"),
        PdfImages("pdf.images", "带图PDF"),
    }

    /**
     * Runs getDetail on a fixed detail path from a plain JVM entry point. The callback prints the
     * parsed file list, or the error message on failure.
     */
    @JvmStatic
    fun main(args: Array<String>) {
        val gutenberg = Gutenberg("/ebooks/72788")
        getDetail(gutenberg) { result ->
            when (result) {
                is OptionSuccess -> {
                    println("成功：${gutenberg.gutenbergFiles}")
                }
                is OptionError -> {
                    println(result.message)
                }
            }
        }
    }
}
