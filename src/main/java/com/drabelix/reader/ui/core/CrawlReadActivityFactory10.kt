/*
 * Lazily hands back the activity's defaultViewModelProviderFactory each time it is invoked, with
 * no custom factory.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class CrawlReadActivityFactory10(private val activity: ComponentActivity): () -> ViewModelProvider.Factory {
  override fun invoke(): ViewModelProvider.Factory {
    return activity.defaultViewModelProviderFactory
  }
}
