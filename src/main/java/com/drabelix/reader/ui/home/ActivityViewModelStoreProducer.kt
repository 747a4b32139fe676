/*
 * Exposes the activity's ViewModelStore as a function, read on each call, so ViewModels obtained
 * through it share that activity's scope.
 */
package com.drabelix.reader.ui.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

// 提供Activity的ViewModelStore
class ActivityViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
