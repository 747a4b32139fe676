/*
 * Wraps the JSON list array of file metadata as PanFileMeta items.
 */
package com.drabelix.reader.sync.syncBaidu.data

import com.google.gson.annotations.SerializedName

data class PanFileMetaResponse(
    @SerializedName("list")
    val list: List<PanFileMeta>
)
