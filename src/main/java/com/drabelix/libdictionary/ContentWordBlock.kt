/*
 * Holds one block of words as raw bytes, their offsets, the block's first word and its id (-1 by
 * default). equals and hashCode are written out so the first-word bytes count by content.
 */
package com.drabelix.libdictionary

data class ContentWordBlock(
    var wordsByteArrayList: MutableList<ByteArray> = arrayListOf(),
    var wordOffsets: MutableList<Long> = arrayListOf(),
    var firstWordByteArray: ByteArray = byteArrayOf(),
    var blockId: Int = -1
) {
    // Compares the first word by content rather than by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ContentWordBlock

        if (wordsByteArrayList != other.wordsByteArrayList) return false
        if (wordOffsets != other.wordOffsets) return false
        if (!firstWordByteArray.contentEquals(other.firstWordByteArray)) return false
        return blockId == other.blockId
    }

    /**
     * Uses the same four fields that equals checks, hashing the first word by content, so equal
     * blocks get equal hashes.
     */
    override fun hashCode(): Int {
        var result = wordsByteArrayList.hashCode()
        result = 31 * result + wordOffsets.hashCode()
        result = 31 * result + firstWordByteArray.contentHashCode()
        result = 31 * result + blockId
        return result
    }
}
