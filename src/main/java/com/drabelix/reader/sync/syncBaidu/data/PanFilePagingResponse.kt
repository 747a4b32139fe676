package com.drabelix.reader.sync.syncBaidu.data

import com.google.gson.annotations.SerializedName

/**
 * One page of a listing. hasMore is an Int flag (1 means more pages), so compare it with 1 rather
 * than treat it as a boolean.
 */
data class PanFilePagingResponse(
    /*** <br>
     * 变量维度：               文件或目录<br>
     * 单位：                  /<br>
     * 备注：是 0 表示没有下一页；是 1 表示有下一页 <br>
     * */
    @SerializedName("has_more") val hasMore: Int,
    /**  <br>
     * 变量维度：                 文件或目录<br>
     * 单位：                    /<br>
     * 备注：下一页的起始ID <br>
     * */
    @SerializedName("cursor") val cursor: Int,
    /**
     * 变量维度：                 文件信息<br>
     * 备注：返回的文件信息列表<br>
     */
    @SerializedName("list") val list: List<PanFile>
)
