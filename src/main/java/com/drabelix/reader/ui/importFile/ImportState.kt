/*
 * Sealed base, so its subclasses in this package are the closed set of import states.
 */
package com.drabelix.reader.ui.importFile

sealed class ImportState
