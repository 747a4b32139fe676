/*
 * Room entity whose composite key is the pair of text and channel, with a separate index on
 * targetText so lookups by text alone can use it; equality and hashing follow the same two fields.
 */
package com.drabelix.reader.db.model

import androidx.room.Entity
import androidx.room.Index

@Entity(
    primaryKeys = ["targetText", "channel"],
    indices = [Index(value = ["targetText"])]
)
data class TranslationText (
    val targetText: String,
    val channel: Int,
){
    override fun toString(): String =
        "TranslationText(targetText='$targetText', channel=${channel})"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TranslationText) return false

        if (targetText != other.targetText) return false
        return channel == other.channel
    }

    /**
     * Hash mixes both key fields, so the same text on channel 0 and channel 1 usually lands in
     * different buckets.
     */
    override fun hashCode(): Int {
        var result = targetText.hashCode()
        result = 31 * result + channel
        return result
    }


}
