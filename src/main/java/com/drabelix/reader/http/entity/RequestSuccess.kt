/*
 * Successful request outcome whose data may be null, and is null unless given.
 */
package com.drabelix.reader.http.entity

class RequestSuccess<out T>(val data: T? = null) : RequestResult<T>()
