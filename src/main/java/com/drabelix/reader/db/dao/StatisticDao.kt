package com.drabelix.reader.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.drabelix.reader.db.model.Statistic

@Dao
interface StatisticDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStatistic(statistic: Statistic)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStatisticList(statistics: List<Statistic>)

    /**
     * Each item is deleted by primary key. Items that are not stored are skipped.
     */
    @Delete
    fun deleteStatisticList(statistics: List<Statistic>)

    @Query("SELECT * FROM statistic")
    fun getStatisticList(): List<Statistic>

    /**
     * BETWEEN includes both ends, so 100..200 matches start times 100 and 200. If startTime is
     * greater than endTime, the list is empty.
     */
    @Query("SELECT * FROM statistic WHERE start_time between :startTime and :endTime")
    fun findStatisticsByTimeRange(startTime: Long, endTime: Long): List<Statistic>
}
