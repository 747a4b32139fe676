/*
 * Reads Storage rows from the database off the main thread and publishes them through read-only
 * LiveData, sorted by ascending time. A delete removes the row from the database, then republishes
 * the current list without that URL instead of querying again.
 */
package com.drabelix.reader.ui.menu.storage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Storage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StorageViewModel : ViewModel() {
    private val _storageList = MutableLiveData<List<Storage>>()
    val storageList: LiveData<List<Storage>>
        get() = _storageList

    fun getAllStorage() {
        viewModelScope.launch(Dispatchers.IO) {
            val list = BookDatabase.database.storageDao().getStorageList().sortedBy { storage -> storage.time }
            // Setting LiveData.value is only allowed on the main thread, hence the switch.
            withContext(Dispatchers.Main){
                _storageList.value = list
            }
        }
    }

    fun deleteStorage(storage: Storage) {
        viewModelScope.launch(Dispatchers.IO) {
            BookDatabase.database.storageDao().deleteStorage(storage)
            // The filter matches on url, so every shown entry with that URL disappears.
            val list = (storageList.value ?: emptyList()).filter { it.url !=  storage.url}
            withContext(Dispatchers.Main){
                _storageList.value = list
            }
        }
    }
}
