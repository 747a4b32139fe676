/*
 * Generic response envelope that the upload and translation code parse, holding a nullable status
 * code, typed data, message and count.
 */
package com.drabelix.reader.http.upload

data class JsonData<T>(

    var code: Int? = null,
    var data: T? = null,
    var msg: String? = null,
    var count: Int? = null,

) {
       companion object {
           const val SUCCESS_CODE = 0
           const val CODE_ERROR = -1
           const val CODE_HANDLE = 1
       }
    override fun toString(): String {
        return "JsonData(code=$code, data=$data, msg=$msg, count=$count)"
    }
}
