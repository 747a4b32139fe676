/*
 * Room entity in table rss; url is the key, so each url has one row with its time.
 */
package com.drabelix.reader.db.model

import androidx.room.Entity
import androidx.room.PrimaryKey

const val TABLE_NAME_RSS: String = "rss"

@Entity(tableName = TABLE_NAME_RSS)
data class Rss (
    @PrimaryKey
    var url: String,
    var time: Long,
)
