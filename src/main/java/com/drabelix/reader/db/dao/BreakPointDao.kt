/*
 * Room access to break_point rows: insert or replace one, delete one matched by its primary key,
 * and load them all.
 */
package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.BreakPoint

@Dao
interface BreakPointDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBreakPoint(breakPoint: BreakPoint)

    @Delete
    fun deleteBreakPoint(breakPoint: BreakPoint)

    @Query("SELECT * FROM break_point")
    fun getBreakPointList(): List<BreakPoint>

}
