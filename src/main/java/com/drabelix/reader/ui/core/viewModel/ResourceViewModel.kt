/*
 * Loads the paper list and downloads a paper's file, both on the IO dispatcher within the view
 * model's scope. The list arrives on Main as an OptionResult. Download states go to an optional
 * callback.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.base.helper.OptionResult
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Paper
import com.drabelix.reader.http.download.DownloadState
import com.drabelix.reader.http.download.FileDownload
import com.drabelix.reader.http.entity.toOptionResult
import com.drabelix.reader.http.service.ResourceService
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ResourceViewModel : ViewModel() {

    fun getAllPaper(
        optionResult: (OptionResult<List<Paper>?>) -> Unit
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on IO. The switch to Main afterwards lets the callback touch the UI.
            val resultEntity = ResourceService().getAllPaper()
            withContext(Dispatchers.Main) {
                optionResult(resultEntity.toOptionResult())
            }
        }
    }


    fun paperDownload(
        paper: Paper,
        downloadStateCallback: ((DownloadState) -> Unit)? = null
    ) {
        // Keeps the text after the last separator, so "files/p1.pdf" gives "p1.pdf". A URL with no
        // separator is kept whole.
        val fileName = paper.downloadUrl.substringAfterLast(File.separator)
        viewModelScope.launch(Dispatchers.IO) {
            val fileDownload = FileDownload()
            fileDownload.download(
                paper.downloadUrl,
                FileConfig.backgroundDir,
                fileName
            ) {
                // Unlike getAllPaper, this does not switch to Main, so the callback runs on
                // whatever thread the download reports from.
                downloadStateCallback?.invoke(it)
            }
        }
    }
}
