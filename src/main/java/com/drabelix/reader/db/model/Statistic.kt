package com.drabelix.reader.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

const val TABLE_NAME_STATISTIC: String = "statistic"

@Entity(tableName = TABLE_NAME_STATISTIC)
data class Statistic(
    @PrimaryKey(autoGenerate = true)
    val id: Int? = null,
    @ColumnInfo(name = "start_time")
    var startTime: Long,
    @ColumnInfo(name = "end_time")
    var endTime: Long
) {
    var duration: Long = 0

    /**
     * Computed once at construction, e.g. start 1000 and end 4000 give 3000; later changes to
     * either time don't update it.
     */
    init {
        this.duration = endTime - startTime
    }
}
