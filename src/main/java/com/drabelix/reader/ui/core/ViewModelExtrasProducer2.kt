/*
 * Supplies CreationExtras when a ViewModel is created.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer2(private val extrasProducer : (() -> CreationExtras?)?,private val activity : ComponentActivity):Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        // If the producer is null or returns null, the activity's default extras are used instead.
        return (extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras)
    }

}
