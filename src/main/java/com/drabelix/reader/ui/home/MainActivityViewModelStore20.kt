/*
 * Returns the activity's view model store, read from the activity on every invocation.
 */
package com.drabelix.reader.ui.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class MainActivityViewModelStore20(private val componentActivity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = componentActivity.viewModelStore
}
