/*
 * Singleton case of the sealed ImportState hierarchy, carrying no data.
 */
package com.drabelix.reader.ui.importFile

object ImportFail : ImportState()
