/*
 * Splits a list of lines into chapters with TxtReader.getChapterList and checks titles, hrefs and
 * paragraph text, including for one chapter of 25,000 lines.
 */
package com.drabelix.reader.parser.txt

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TxtReaderTest {

    @Test
    fun splitsPrefaceThenOneChapterPerHeading() = runBlocking {
        // Lines before the first heading form a chapter titled 前言, the blank line is dropped, and
        // "  甲段  " is trimmed.
        val lines = listOf("序言一段", "", "第一章 开始", "  甲段  ", "乙段", "第二章 结束", "丙段")
        val chapters = TxtReader.getChapterList(lines, Charsets.UTF_8)

        assertEquals(listOf("前言", "第一章 开始", "第二章 结束"), chapters.map { it.title })
        assertEquals(listOf("序言一段"), paragraphs(chapters[0]))
        assertEquals(listOf("甲段", "乙段"), paragraphs(chapters[1]))
        assertEquals(listOf("丙段"), paragraphs(chapters[2]))
        assertEquals(listOf("text_0.html", "text_1.html", "text_2.html"), chapters.map { it.href })
    }

    @Test
    fun keepsTheWholeTextOfAChapterSpanningThreeChunks() = runBlocking {
        val lines = listOf("第一章 长章") + (1..25_000).map { "段$it" }
        val chapters = TxtReader.getChapterList(lines, Charsets.UTF_8)

        assertEquals(listOf("第一章 长章"), chapters.map { it.title })
        // Every paragraph must come back exactly once and in order.
        assertEquals((1..25_000).map { "段$it" }, paragraphs(chapters[0]))
    }

    private fun paragraphs(chapter: TxtReader.Chapter) = chapter.data!!.body().select("p").map { it.text() }
}
