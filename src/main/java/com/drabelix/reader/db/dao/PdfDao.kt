/*
 * Room access to pdf, keyed by book_md5 since MIGRATION_6_7: bulk insert or replace, list all, or
 * fetch one by book_md5, or null.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Pdf

@Dao
interface PdfDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPdfList(books: List<Pdf>)

    @Query("SELECT * FROM pdf")
    fun getAllPdf(): List<Pdf>

    @Query("SELECT * FROM pdf WHERE book_md5 = :md5")
    fun getPdfByMD5(md5: String): Pdf?

}
