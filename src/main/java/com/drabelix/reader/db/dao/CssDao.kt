/*
 * Room access to the css table created in MIGRATION_1_2: insert or replace a row, delete one by
 * primary key, and list every row.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Css

@Dao
interface CssDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCss(css: Css)

    @Delete
    fun deleteCss(css: Css)

    @Query("SELECT * FROM css")
    fun getCssList(): List<Css>

}
