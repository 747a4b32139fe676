/*
 * Room access to dictionary: bulk insert or replace, list all rows, or find one by file_md5, with
 * null returned when none matches.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Dictionary

@Dao
interface DictionaryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDictionaryList(fonts: List<Dictionary>)

    @Query("SELECT * FROM dictionary")
    fun getAllDictionary(): List<Dictionary>

    @Query("SELECT * FROM dictionary WHERE file_md5 = :md5")
    fun getDictionaryByMD5(md5: String): Dictionary?

}
