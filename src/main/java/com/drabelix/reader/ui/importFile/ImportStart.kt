/*
 * Singleton ImportState case with no payload.
 */
package com.drabelix.reader.ui.importFile

object ImportStart : ImportState()
