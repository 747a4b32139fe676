/*
 * Room entity in table storage keyed by url, so each url keeps a single row with its time.
 */
package com.drabelix.reader.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

const val TABLE_NAME_STORAGE: String = "storage"

@Entity(tableName = TABLE_NAME_STORAGE)
data class Storage (
    @PrimaryKey
    var url: String,
    var time: Long,
)
