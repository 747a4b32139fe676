/*
 * Supplies CreationExtras for a ViewModel lookup: the caller's producer result when non-null,
 * otherwise the activity's default creation extras.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CrawlReadActivityExtras12(private val extrasProducer: (() -> CreationExtras?)?, private val activity: ComponentActivity): () -> CreationExtras {
  override fun invoke(): CreationExtras {
    val result = extrasProducer?.invoke()
    if (result != null) {
      return result
    }
    return activity.defaultViewModelCreationExtras
  }
}
