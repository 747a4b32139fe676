/*
 * Splits a plain-text book, given as a list of lines, into chapters, each held as an XHTML jsoup
 * Document with an h2 title and p paragraphs. Lines are processed on a thread pool in chunks of
 * 10,000, and a latch blocks until every chunk is done. The text that opens a chunk before its
 * first heading is then appended to the previous chapter. Finally, each chapter gets a zero-padded
 * href.
 */
package com.drabelix.reader.parser.txt

import com.drabelix.base.utils.thread.threadpool.Executors
import org.jsoup.nodes.Document
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

object TxtReader {

    data class Chapter(var title: String = "", var data: Document? = null, var href: String = "")

    private val defaultThreadPool = Executors.defaultThreadPool()

    /**
     * Matches a heading line: up to ten leading characters, then 第, a numeral of 1 to 7
     * characters, and a unit such as 章 or 回, for example "第12章 开端".
     */
    private val regex = Regex("(?:^|\\n)(.{0,10}第\\s*[零〇一二三四五六七八九十百千万a-zA-Z0-9]{1,7}\\s*[章节卷集部篇回].*$)")
    suspend fun getChapterList(lineList: List<String>, charset: Charset): List<Chapter> {
        val dataList = lineList.run {
            // If the first line is not a heading, a "前言" line is prepended so the opening text
            // gets its own chapter; get(0) throws on an empty list.
            if (!regex.matches(get(0))) {
                listOf("前言") + lineList
            } else {
                lineList
            }
        }

        val docTemplate = Document("").apply {
            appendElement("html").attr("xmlns", "http://www.w3.org/1999/xhtml").apply {
                appendElement("head").apply {
                    appendElement("meta").attr("http-equiv", "Content-Type").attr("content", "text/html; charset=${charset.name()}")
                }
                appendElement("body")
            }
        }

        val indexChapterListMap = hashMapOf<Int, MutableList<Chapter>>()

        /**
         * There is one latch count per chunk, so 25,000 lines give 3 counts.
         */
        val countDownLatch = CountDownLatch(dataList.chunked(10000).size)
        dataList.chunked(10000).forEachIndexed { index, dataSubList ->
            defaultThreadPool.execute {
                val chunkChapterList = handleChapterList(dataSubList, docTemplate.clone())
                synchronized(indexChapterListMap) {
                    indexChapterListMap[index] = chunkChapterList
                }
                countDownLatch.countDown()
            }
        }

        countDownLatch.await()

        val tempChapterList = mutableListOf<Chapter>()
        indexChapterListMap.forEach {
            var newChapterList: List<Chapter> = it.value
            val partialChapterList = indexChapterListMap[it.key + 1]
            // When the next chunk starts with an untitled chapter, its paragraphs are moved into
            // this chunk's last chapter, and that untitled entry is removed before the next chunk
            // is added.
            if (partialChapterList != null && partialChapterList[0].title.isEmpty()) {
                partialChapterList[0].data?.body()?.children()?.let { it1 ->
                    (newChapterList.lastOrNull() ?: tempChapterList.lastOrNull())?.data?.body()?.appendChildren(it1)
                }
                partialChapterList.removeAt(0)
            }

            tempChapterList.addAll(newChapterList)
        }

        /**
         * Because "前言" fails the regex, it creates an empty untitled chapter at index 0 of the
         * first chunk, and this step removes it.
         */
        if (tempChapterList.isNotEmpty() && tempChapterList.first().title.isEmpty()) {
            tempChapterList.removeFirst()
        }

        /**
         * The pattern has one 0 per digit of the count, so 120 chapters give text_000.html through
         * text_119.html.
         */
        val format = getFormatByChapterListSize(tempChapterList.size)

        tempChapterList.forEachIndexed { index, chapter ->
            chapter.href = "text_${format.format(index)}.html"
        }

        return tempChapterList
    }

    private fun handleChapterList(dataList: List<String>, docTemplate: Document): MutableList<Chapter> {
        val chapterList = mutableListOf<Chapter>()

        var doc = docTemplate.clone()
        dataList.forEachIndexed { index, item ->
            if (index == 0 && !regex.matches(item)) {
                doc = docTemplate.clone()
                chapterList.add(Chapter(data = doc))
            }
            // "前言" counts as a heading here, so the prepended line gets its own h2.
            if (regex.matches(item) || item == "前言") {
                doc = docTemplate.clone()
                doc.body().appendElement("h2").attr("class", "daan-h daan-h2").text(item)
                chapterList.add(Chapter(item, doc))
            } else if (item.trim().isNotEmpty()) {
                doc.body().appendElement("p").attr("class", "daan-p").text(item.trim())
            }
        }

        return chapterList.toMutableList()
    }

    private fun getFormatByChapterListSize(chapterListSize: Int) = DecimalFormat("${(chapterListSize.toString()).map { "0" }.joinToString("")}")
}
