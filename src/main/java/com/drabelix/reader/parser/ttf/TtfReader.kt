/*
 * Reads a font's name with TTFParser, logging the error and returning null when parsing throws an
 * IOException.
 */
package com.drabelix.reader.parser.ttf

import timber.log.Timber
import java.io.File
import java.io.IOException

object TtfReader {
    fun getFontNameByFile(file: File): String? {
        try {
            val parse = TTFParser()
            parse.parse(file.absolutePath)
            return parse.fontName
        } catch (e: IOException) {
            Timber.e(e)
        }
        return null
    }
}
