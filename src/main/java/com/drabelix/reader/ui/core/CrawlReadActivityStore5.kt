/*
 * Hands out the activity's ViewModelStore on each call, tying fetched ViewModels to that activity.
 */
package com.drabelix.reader.ui.core

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class CrawlReadActivityStore5(private val activity: ComponentActivity): () -> ViewModelStore {
  override fun invoke(): ViewModelStore {
    return activity.viewModelStore
  }
}
