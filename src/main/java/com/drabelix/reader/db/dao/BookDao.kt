/*
 * Room access to the book table: insert or replace one book or a list, and read all rows or a
 * single row by md5.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Book

@Dao
interface BookDao {

    /**
     * REPLACE means a book whose primary key matches a stored row overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBook(book: Book)

    @Query("SELECT * FROM book")
    fun getBookList(): List<Book>

    @Query("SELECT * FROM book WHERE md5 = :md5")
    fun getBookByMD5(md5: String): Book?

    @Query("SELECT * from book where md5 = :md5")
    fun queryBookByMD5(md5: String): Book?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookList(books: List<Book>)

}
