/*
 * Loads the mobi native library once, then exposes native EPUB conversion.
 */
package com.drabelix.libmobi

class MobiParser {
    companion object {
        init {
            System.loadLibrary("mobi")
        }
    }

    external fun convertToEpub(inputPath: String, outputPath: String): Int
}
