/*
 * Wraps a service reply as Success with a typed result or Error with a message; both carry the
 * request id and errno code, and isSuccessful compares only the code with zero.
 */
package com.drabelix.reader.sync.syncBaidu

import com.google.gson.annotations.SerializedName

sealed class BusinessResult<T> private constructor(
    @SerializedName("request_id")
    val requestId: String,
    @SerializedName("errno")
    val code: Int,
    @SerializedName("errmsg")
    val msg: String
) {
    fun isSuccessful(): Boolean {
        return code == BUSINESS_CODE_SUCCESS
    }

    class Success<T>(
        requestId: String,
        code: Int,
        val result: T,
    ) : BusinessResult<T>(requestId, code, "")

    class Error(requestId: String, code: Int, msg: String) : BusinessResult<Nothing>(requestId, code, msg)
}
