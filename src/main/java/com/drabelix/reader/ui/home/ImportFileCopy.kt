package com.drabelix.reader.ui.home

import android.net.Uri
import com.drabelix.base.helper.LogHelper
import com.drabelix.reader.util.FileUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Copies the picked file into private storage, then continues with its path on the main thread.
internal suspend fun MainActivity.copyImportedFile(uri: Uri, activity: MainActivity) {
    // A null copy result or a null path ends the import quietly, with nothing logged or shown.
    FileUtils().copyFileToPrivateDirectory(this, uri)?.let { imported ->
        imported.path?.let {
            LogHelper.d("文件导入", "导入文件路径=$it")
            withContext(Dispatchers.Main) { initImportFile(it, this@copyImportedFile, activity) }
        }
    }
}
