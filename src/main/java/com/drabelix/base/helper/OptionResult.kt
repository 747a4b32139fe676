/*
 * Sealed base whose subclasses OptionSuccess and OptionError mark outcomes.
 */
package com.drabelix.base.helper

sealed class OptionResult<out T>
