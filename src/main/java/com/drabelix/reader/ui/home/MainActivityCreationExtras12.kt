/*
 * Supplies view model creation extras: the given producer's result when there is a producer, and
 * otherwise the activity's default extras.
 */
package com.drabelix.reader.ui.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class MainActivityCreationExtras12(private val extrasProducer: (() -> CreationExtras)?, private val componentActivity: ComponentActivity) : () -> CreationExtras {
    override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: componentActivity.defaultViewModelCreationExtras
}
