package com.drabelix.libdictionary

import org.bouncycastle.crypto.digests.RIPEMD128Digest
import java.util.zip.Inflater



/**
 * An empty target always matches; a target longer than the array never does.
 */
fun ByteArray.isStartWith(target: ByteArray):Boolean{
    if (this.size < target.size){
        return false
    }
    for (i in target.indices){
        if (target[i] != this[i]){
            return false
        }
    }
    return true
}

/**
 * Big-endian number reading, byte comparison and the two block transforms of the MDX format
 * (key-info decryption and zlib) that [MDict] uses.
 */
object ByteUtils {

    fun toInt(bytes: ByteArray, offset: Int): Int =
        (0 until 4).fold(0) { acc, i -> (acc shl 8) or (bytes[offset + i].toInt() and 0xff) }

    fun toLong(bytes: ByteArray, offset: Int): Long =
        (0 until 8).fold(0L) { acc, i -> (acc shl 8) or (bytes[offset + i].toLong() and 0xff) }

    fun toChar(bytes: ByteArray, offset: Int): Char =
        (((bytes[offset].toInt() and 0xff) shl 8) or (bytes[offset + 1].toInt() and 0xff)).toChar()

    /** Unsigned, byte by byte; a prefix sorts before the longer array. */
    fun compareByteArray(a: ByteArray, b: ByteArray): Int {
        for (i in 0 until minOf(a.size, b.size)) {
            val d = (a[i].toInt() and 0xff) - (b[i].toInt() and 0xff)
            if (d != 0) return d
        }
        return a.size - b.size
    }

    /** Inflates what follows [offset]; null when it is not zlib data. */
    fun zLibDecompress(bytes: ByteArray, offset: Int): ByteArray? {
        val inflater = Inflater()
        inflater.setInput(bytes, offset, bytes.size - offset)
        val out = java.io.ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        return try {
            while (!inflater.finished()) {
                val n = inflater.inflate(buffer)
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
                out.write(buffer, 0, n)
            }
            out.toByteArray()
        } catch (e: java.util.zip.DataFormatException) {
            null
        } finally {
            inflater.end()
        }
    }

    /**
     * Decrypts an MDX key-info block: the key is RIPEMD-128 of bytes 4..8 and 0x3695 (little-endian),
     * and each byte after the 8-byte head is nibble-swapped and XORed with the previous cipher byte,
     * its index and the key.
     */
    fun mdxDecrypt(block: ByteArray): ByteArray {
        val digest = RIPEMD128Digest()
        digest.update(block, 4, 4)
        digest.update(byteArrayOf(0x95.toByte(), 0x36, 0, 0), 0, 4)
        val key = ByteArray(digest.digestSize).also { digest.doFinal(it, 0) }
        val out = block.copyOf()
        var previous = 0x36
        for (i in 8 until block.size) {
            val b = block[i].toInt() and 0xff
            val swapped = ((b shr 4) or (b shl 4)) and 0xff
            out[i] = (swapped xor previous xor ((i - 8) and 0xff) xor (key[(i - 8) % key.size].toInt() and 0xff)).toByte()
            previous = b
        }
        return out
    }
}
