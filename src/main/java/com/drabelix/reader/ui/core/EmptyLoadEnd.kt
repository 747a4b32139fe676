/*
 * A do-nothing callback, for callers that need an end handler.
 */
package com.drabelix.reader.ui.core

internal object EmptyLoadEnd : () -> Unit {
    override fun invoke() {
    }
}
