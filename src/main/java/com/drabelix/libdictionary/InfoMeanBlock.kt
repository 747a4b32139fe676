/*
 * Holds a block's compressed and decompressed sizes, each with an accumulator.
 */
package com.drabelix.libdictionary

data class InfoMeanBlock(
    var compressedSize: Long,
    var compressedSizeAccumulator: Long,
    var decompressedSize: Long,
    var decompressedSizeAccumulator: Long
)
