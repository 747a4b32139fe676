/*
 * Supplies a text read listener whose pSize callback ignores the reported size.
 */
package com.drabelix.reader.ui.core

import com.drabelix.reader.ui.common.agentweb.Callback

class EmptyTextReadListener : Callback.TextReadListener {
    override fun pSize(size: Int) {
    }
}
