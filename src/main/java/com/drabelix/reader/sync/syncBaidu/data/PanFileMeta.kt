/*
 * Maps one entry of a file-metadata reply; isDir stays the Int the JSON sends, dLink takes the
 * dlink key, and ids and sizes are Long.
 */
package com.drabelix.reader.sync.syncBaidu.data

import com.google.gson.annotations.SerializedName

data class PanFileMeta(
    @SerializedName("category")
    val category: Int,
    @SerializedName("dlink")
    val dLink: String,
    @SerializedName("filename")
    val fileName: String,
    @SerializedName("fs_id")
    val fsId: Long,
    @SerializedName("isdir")
    val isDir: Int,
    @SerializedName("path")
    val path: String,
    @SerializedName("size")
    val size: Long
)
