/*
 * Yields the activity's default view model provider factory, read afresh from the activity each
 * time the function is invoked.
 */
package com.drabelix.reader.ui.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class MainActivityViewModelFactory4(private val componentActivity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = this.componentActivity.defaultViewModelProviderFactory
}
