/*
 * Gson model of account storage quota, holding total space in bytes and the space already used.
 */
package com.drabelix.reader.sync.syncBaidu.data

import com.google.gson.annotations.SerializedName

data class PanQuotaResponse(
    /**
     * 变量维度：                 账户总空间
     * 单位：                    B(字节)<br>
     */
    @SerializedName("total") val total: Long,

    /**
     * 变量维度：                 账户已使用的空间大小<br>
     * */
    @SerializedName("used") val used: Long
)
