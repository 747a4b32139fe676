/*
 * Room access to book_sources: bulk insert or replace, delete one, read all, find one by
 * bookSourceUrl, or observe the table as a Flow that emits a fresh list after each change.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.drabelix.crawler.data.entities.BookSource
import kotlinx.coroutines.flow.Flow

@Dao
interface BookSourceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookSourceList(bookSource: List<BookSource>)

    @Delete
    fun deleteBookSource(bookSource: BookSource)

    @Query("SELECT * FROM book_sources")
    fun getBookSourceList(): List<BookSource>

    /**
     * Returns null when no row has that bookSourceUrl.
     */
    @Query("SELECT * FROM book_sources WHERE bookSourceUrl = :bookSourceUrl")
    fun getBookSourceByUrl(bookSourceUrl: String): BookSource?

    @Transaction
    @Query("SELECT * FROM book_sources")
    fun getBookSourceListFlow(): Flow<List<BookSource>>

}
