/*
 * Success case of OptionResult, holding optional data that defaults to null.
 */
package com.drabelix.base.helper

class OptionSuccess<T>(val data: T? = null) : OptionResult<T>()
