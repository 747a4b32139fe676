/*
 * Returns the activity's default ViewModelProvider.Factory, read on each call rather than stored
 * at construction.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProducer2(private val activity : ComponentActivity):Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
            return activity.defaultViewModelProviderFactory
    }
}
