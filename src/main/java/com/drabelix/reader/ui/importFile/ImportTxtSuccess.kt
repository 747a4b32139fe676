/*
 * Marks a TXT import as finished by publishing a success state to the view model.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.db.model.Book

internal suspend inline fun importTxtSuccess(
        importBookViewModel: ImportBookViewModel)
{
    importBookViewModel.setImportState(ImportSuccess(Book.BookType.TXT))
}
