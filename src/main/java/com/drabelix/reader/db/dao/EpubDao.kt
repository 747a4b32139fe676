/*
 * Room access to epub, which MIGRATION_6_7 rebuilds with book_md5 as its key: bulk insert or
 * replace, list all, or fetch one by book_md5, or null.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Epub

@Dao
interface EpubDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEpubList(books: List<Epub>)

    @Query("SELECT * FROM epub")
    fun getAllEpub(): List<Epub>

    @Query("SELECT * FROM epub WHERE book_md5 = :md5")
    fun getEpubByMD5(md5: String): Epub?

}
