/*
 * Supplies an action mode listener whose start and destroy callbacks do nothing.
 */
package com.drabelix.reader.ui.core

import com.drabelix.reader.ui.common.agentweb.Callback

class EmptyActionModeListener : Callback.ActionModeListener {
    override fun destroy() {
    }

    override fun start() {
    }

}
