/*
 * Failed request outcome; its code and message are optional and default to null.
 */
package com.drabelix.reader.http.entity

class RequestError(val code: Int? = null, val message: String? = null) : RequestResult<Nothing>()
