/*
 * Room access to md, keyed by book_md5 since MIGRATION_6_7: bulk insert or replace, list all, or
 * fetch one by book_md5, or null.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Md

@Dao
interface MdDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMdList(books: List<Md>)

    @Query("SELECT * FROM md")
    fun getAllMd(): List<Md>

    @Query("SELECT * FROM md WHERE book_md5 = :md5")
    fun getMdByMD5(md5: String): Md?

}
