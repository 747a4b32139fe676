/*
 * A no-argument callback that closes the mask dialog through MaskUtil.
 */
package com.drabelix.reader.ui.core

import com.drabelix.reader.util.MaskUtil

internal object DismissMaskDialog : () -> Unit {
    override fun invoke() {
        MaskUtil.dismissMaskDialog()
    }
}
