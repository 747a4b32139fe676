/*
 * ImportState case that records the Book.BookType of the import.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.db.model.Book

class ImportSuccess(val bookType: Book.BookType) : ImportState()
