/*
 * Pairs a found book file with its selection flag and already-imported state.
 */
package com.drabelix.reader.ui.importFile

import com.drabelix.reader.util.FileUtils

data class ImportBook(val bookFile: FileUtils.BookFile, var checked: Boolean = false, var isImported: Boolean)
