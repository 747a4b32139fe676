/*
 * Gson model for a file-list response that carries only the returned entries.
 */
package com.drabelix.reader.sync.syncBaidu.data

import com.google.gson.annotations.SerializedName

data class PanFileResponse(
    /**
     * 变量维度：                 文件信息<br>
     * 备注：返回的文件列表信息。<br>
     */
    @SerializedName("list")
    val list: List<PanFile>
)
