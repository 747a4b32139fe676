package com.drabelix.reader.parser.mobi

import com.drabelix.libmobi.MobiParser

object MobiReader {
    private val mobiParser by lazy { MobiParser() }

    /**
     * Converts a MOBI/AZW/AZW3 file to an EPUB at outputPath and returns the native status code
     * (0 on success). On failure no EPUB is written, which is how callers tell the two apart.
     */
    fun convertMobiToEpub(inputPath: String, outputPath: String): Int {
        return mobiParser.convertToEpub(inputPath, outputPath)
    }
}
