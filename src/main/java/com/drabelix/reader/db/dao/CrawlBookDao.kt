/*
 * Room access to crawl_book: bulk insert or replace, delete one, list all, find one by bookUrl, or
 * get a Flow that re-emits the full list whenever the table changes.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.crawler.data.entities.CrawlBook
import kotlinx.coroutines.flow.Flow

@Dao
interface CrawlBookDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCrawlBookList(crawlBooks: List<CrawlBook>)

    @Delete
    fun deleteCrawlBook(crawlBook: CrawlBook)

    @Query("SELECT * FROM crawl_book")
    fun getCrawlBookList(): List<CrawlBook>

    /**
     * Returns null when no row matches bookUrl.
     */
    @Query("SELECT * FROM crawl_book WHERE bookUrl = :bookUrl")
    fun getCrawlBookByUrl(bookUrl: String): CrawlBook?

    @Query("SELECT * FROM crawl_book")
    fun getCrawlBookListFlow(): Flow<List<CrawlBook>>

}
