/*
 * Yields CreationExtras when invoked: the extrasProducer result if that producer is non-null,
 * otherwise the activity's defaultViewModelCreationExtras. Because the producer's return type is
 * non-null, the fallback applies only to a missing producer.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class OnlineReadActivityViewModelLambda12(
    private val extrasProducer: (() -> CreationExtras)?,
    private val thisViewModels: ComponentActivity
): Lambda<CreationExtras>(0), Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: thisViewModels.defaultViewModelCreationExtras
    }
}
