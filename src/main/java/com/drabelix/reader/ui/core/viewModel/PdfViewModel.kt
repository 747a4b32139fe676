/*
 * Holds the state of one open PDF book for the reader screen: the book record, its parsed
 * document, a reading location and whether the table panel is shown. The current position reads
 * and writes the first slot of the book's progression, so book must be assigned before it is used.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Pdf
import com.drabelix.reader.ui.common.VisibleState
import com.tom_roush.pdfbox.pdmodel.PDDocument

class PdfViewModel : ViewModel() {

    var bookMD5: String = ""

    lateinit var book: Book
    lateinit var pdf: Pdf
    lateinit var pdfDocument: PDDocument
    var location: String? = null

    /**
     * Both accessors go through book.progression, so touching this before book is set throws; the
     * setter also mirrors the value into spinePosition.
     */
    var currentSpinePosition: Int
        get() = book.progression[0]
        set(value) {
            spinePosition = value
            book.progression[0] = value
        }

    private var spinePosition: Int = 0
    fun isBookInitialised() = ::book.isInitialized

    private val _showTable: MutableLiveData<VisibleState> =
        MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    val showTable: LiveData<VisibleState>
        get() = _showTable

    fun switchTableVisibility(visibleState: VisibleState) {
        // Writes only on a change, so observers are not notified again for the same state.
        if (showTable.value != visibleState) _showTable.value = visibleState
    }

    fun getAbsolutePath(): String = getAbsoluteBasePath() + book.path

    fun getRelativePath(): String = getRelativeBasePath() + book.path

    fun getAbsoluteBasePath(): String = "file://${getRelativeBasePath()}"

    private fun getRelativeBasePath(): String = FileConfig.filesDir

}
