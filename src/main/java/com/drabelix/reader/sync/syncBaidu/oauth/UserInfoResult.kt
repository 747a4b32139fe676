package com.drabelix.reader.sync.syncBaidu.oauth

/**
 * Result of a token look-up: the access token, or the error code and message.
 */
sealed class UserInfoResult<out T>

class UserInfoResultSuccess<out T>(val data: T?) : UserInfoResult<T>()

class UserInfoResultError(val code: Int, val message: String) : UserInfoResult<Nothing>()
