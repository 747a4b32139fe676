/*
 * Removes the title bar, so subclasses must call setContentView only after super.onCreate.
 */
package com.drabelix.reader.component.activity

import android.os.Bundle
import android.view.Window

open class BaseDialogActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
