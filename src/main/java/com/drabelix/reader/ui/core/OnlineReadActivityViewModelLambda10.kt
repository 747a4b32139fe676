/*
 * Supplies the activity's defaultViewModelProviderFactory on each invoke, so the factory is taken
 * lazily from the ComponentActivity passed in at construction.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class OnlineReadActivityViewModelLambda10(
    private val thisViewModels: ComponentActivity
): Lambda<ViewModelProvider.Factory>(0), Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return thisViewModels.defaultViewModelProviderFactory
    }
}
