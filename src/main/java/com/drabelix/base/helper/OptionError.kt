/*
 * Failure case of OptionResult, carrying an optional code and message.
 */
package com.drabelix.base.helper

class OptionError(val code: Int? = null, val message: String? = null) : OptionResult<Nothing>()
