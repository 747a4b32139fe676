/*
 * Returns the activity's viewModelStore on each invoke, so it is always read from the activity
 * given when this object was created.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class OnlineReadActivityViewModelLambda8(
    private val thisViewModels: ComponentActivity
) : Lambda<ViewModelStore>(0), Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return thisViewModels.viewModelStore
    }
}
