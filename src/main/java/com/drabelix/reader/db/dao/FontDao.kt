/*
 * Room access to font: bulk insert or replace, list every row, or fetch the one whose file_md5
 * matches, with null if none does.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Font

@Dao
interface FontDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFontList(fonts: List<Font>)

    @Query("SELECT * FROM font")
    fun getAllFont(): List<Font>

    @Query("SELECT * FROM font WHERE file_md5 = :md5")
    fun getFontByMD5(md5: String): Font?

}
