/*
 * Represents one HTTP call's outcome as Success, with a code and payload, or Error, with a code,
 * message and cause. Both are tagged with the caller's sessionId.
 */
package com.drabelix.reader.http.common

sealed class HttpResult<out R> {
    data class Success<out T>(
        val sessionId: Long,
        val code: Int,
        val data: T,
    ) : HttpResult<T>() {
        var message: String = ""

        /**
         * The new Success keeps sessionId and code but starts with an empty message.
         */
        fun <O> convert(block: (T) -> O): HttpResult<O> {
            return Success(
                sessionId, code, block(data)
            )
        }
    }

    data class Error(
        val sessionId: Long,
        val code: Int,
    ) : HttpResult<Nothing>() {
        var throwable: Throwable? = null
        var message: String = ""

        /**
         * These codes sit outside the HTTP status range, so they cannot be mistaken for server
         * statuses.
         */
        companion object {
            const val UNKNOWN = 100400
            const val PARSE_ERROR = 100401
            const val BUSINESS_ERROR = 100402
        }
    }
}
