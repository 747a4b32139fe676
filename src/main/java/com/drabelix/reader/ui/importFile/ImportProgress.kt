/*
 * ImportState case that carries a progress value as a Double.
 */
package com.drabelix.reader.ui.importFile

class ImportProgress(val progress: Double) : ImportState()
