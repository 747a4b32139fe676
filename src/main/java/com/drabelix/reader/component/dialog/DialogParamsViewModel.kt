/*
 * Keeps one dialog's DialogParams, listeners included, across configuration changes.
 */
package com.drabelix.reader.component.dialog

import androidx.lifecycle.ViewModel

class DialogParamsViewModel : ViewModel() {
    var dialogParams: DialogParams? = null
}
