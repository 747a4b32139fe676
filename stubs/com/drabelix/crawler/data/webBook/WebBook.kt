// TEMPORARY (h-epub): lets CrawlViewModel compile until h-crawl's WebBook reaches main. Remove before commit.
package com.drabelix.crawler.data.webBook

import com.drabelix.crawler.data.entities.BookSource
import com.drabelix.crawler.data.entities.CrawlBook
import com.drabelix.crawler.data.entities.CrawlChapter

object WebBook {
    suspend fun getChapterListAwait(bookSource: BookSource, book: CrawlBook): Result<List<CrawlChapter>> = TODO()
    suspend fun getContentAwait(bookSource: BookSource, book: CrawlBook, chapter: CrawlChapter): String = TODO()
}
