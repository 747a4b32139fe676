/*
 * Room access to online: bulk insert or replace a list, read every row, or fetch the row whose
 * book_md5 matches, with null when none does.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Online

@Dao
interface OnlineDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOnlineList(books: List<Online>)

    @Query("SELECT * FROM online")
    fun getAllOnline(): List<Online>

    @Query("SELECT * FROM online WHERE book_md5 = :md5")
    fun getOnlineByMD5(md5: String): Online?

}
