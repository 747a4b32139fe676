/*
 * Supplies CreationExtras as a function object, so the value is read on each call rather than when
 * the producer is built.
 */
package com.drabelix.reader.ui.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

// 优先使用extrasProducer提供的CreationExtras，否则使用Activity默认的CreationExtras
class ActivityCreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // extrasProducer returns non-null extras, so the activity default is used only when no
        // producer was passed at all.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
