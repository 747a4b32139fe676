/*
 * Shared instances: a data-less success and an error without code.
 */
package com.drabelix.base.helper

val OPTION_SUCCESS = OptionSuccess<Any?>()
val OPTION_ERROR = OptionError()
