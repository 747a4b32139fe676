/*
 * Hands the current values of md52SyncBookMap to the optionResult callback, always wrapped as a
 * success.
 */
package com.drabelix.reader.ui.menu.storage.cloud

import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.reader.ui.menu.storage.cloud.model.SyncBook

suspend fun StorageCloudViewModel.initCloudBooksOptionResult(
    optionResult: (OptionResult<List<SyncBook>>) -> Unit,
) {
    // toList builds a new list from the map values, so an empty map still yields OptionSuccess
    // carrying an empty list.
    optionResult(OptionSuccess(md52SyncBookMap.values.toList()))
}
