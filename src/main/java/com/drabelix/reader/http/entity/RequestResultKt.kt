/*
 * Converts a request outcome into the base helper's option result, copying either the success data
 * or the error code and message.
 */
@file:JvmName("RequestResultKt")

package com.drabelix.reader.http.entity

import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess

fun <T> RequestResult<T>.toOptionResult(): OptionResult<T> {
    return when (this) {
        is RequestSuccess -> OptionSuccess<T>(this.data)
        is RequestError -> OptionError(code, message)
    }
}
