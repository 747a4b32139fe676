/*
 * Holds one word block's mutable bookkeeping: compressed and decompressed sizes, entry count,
 * running totals, and its first and last words as raw bytes.
 */
package com.drabelix.libdictionary

 data class InfoWordBlock (var compressedSizeAccumulator: Long = 0,
                    var compressedSize :Long = 0,// compressed size of word block
                    var decompressedSize: Long = 0,//decompressed_size
                    var wordEntriesCount:Long = 0,//num_entries
                    var wordEntriesAccumulator:Long = 0)
    {
        /**
         * Sets only the entry count and its running total; all three size fields start at zero.
         */
        constructor(wordEntriesCount: Long, wordEntriesAccumulator: Long) :this(0,0,0,wordEntriesCount,wordEntriesAccumulator) {}

        var firstWordByteArray: ByteArray  = ByteArray(0)
        var lastWordByteArray:  ByteArray  = ByteArray(0)
}
