/*
 * Reports a finished EPUB import by setting the view model's import state.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.db.model.Book

internal class ImportEpubBookSuccess(private val model: ImportBookViewModel) {

    operator fun invoke() {
        model.setImportState(ImportSuccess(Book.BookType.EPUB))
    }
}
