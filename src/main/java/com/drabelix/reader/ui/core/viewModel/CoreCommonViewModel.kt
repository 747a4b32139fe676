/*
 * Base ViewModel sharing one constant, the baseline preload count of 3.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.ViewModel

open class CoreCommonViewModel : ViewModel() {
    companion object {
        const val preLoadCount = 3 // 基准预加载数量
    }
}
