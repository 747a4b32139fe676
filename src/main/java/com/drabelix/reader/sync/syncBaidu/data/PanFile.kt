package com.drabelix.reader.sync.syncBaidu.data

import com.google.gson.annotations.SerializedName

/**
 * pan api response data class
 */
data class PanFile(
    @SerializedName("category")
    val category: Int,
    @SerializedName("fs_id")
    val fsId: Long,
    @SerializedName("isdir")
    val isDir: Int,
    @SerializedName("local_ctime")
    val localCreateTime: Long,
    @SerializedName("local_mtime")
    val localModifiedTime: Long,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("path")
    val path: String,
    @SerializedName("server_filename")
    val serverFilename: String,
    @SerializedName("server_ctime")
    val serverCreateTime: Long,
    @SerializedName("server_mtime")
    val serverModifiedTime: Long,
    @SerializedName("size")
    val size: Long
)
