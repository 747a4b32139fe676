package com.drabelix.reader.parser.ttf

import java.io.File

/**
 * Reads a TrueType/OpenType file's naming table through pdfbox-android's fontbox.
 */
class TTFParser {

    /** The font's family name (its PostScript name when it has none); null until [parse] ran. */
    var fontName: String? = null
        private set

    fun parse(path: String) {
        com.tom_roush.fontbox.ttf.TTFParser().parse(File(path)).use { font ->
            fontName = font.naming?.fontFamily ?: font.name
        }
    }
}
