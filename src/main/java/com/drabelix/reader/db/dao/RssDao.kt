/*
 * Room access to rss: insert or replace one row, delete one matched by primary key, and list every
 * row.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Rss

@Dao
interface RssDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRss(rss: Rss)

    @Delete
    fun deleteRss(rss: Rss)

    @Query("SELECT * FROM rss")
    fun getRssList(): List<Rss>

}
