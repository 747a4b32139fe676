/*
 * Builds a small MDict 2.0 dictionary (.mdx) or resource (.mdd) file for the import and look-up
 * tests. Entries are sorted by key. Building the key list also writes the records, so each key's
 * stored offset matches its record's position. The key list and the records are wrapped into
 * checksummed blocks. A summary of the key block is packed, and encrypted unless encrypted is
 * false. The UTF-16LE header is then written, followed by the key section and the record section
 * with their size fields. The extension alone decides between .mdx and .mdd handling.
 */
package com.drabelix.reader.ui.menu.setting.dictionary

import org.bouncycastle.crypto.digests.RIPEMD128Digest
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.util.zip.Adler32
import java.util.zip.Deflater

/**
 * Writes a small MDict 2.0 file as MDict reads it: a UTF-16LE header, one key block (its key-block
 * info zlib-packed and, unless [encrypted] is false, encrypted) and one record block. An .mdx holds UTF-8 keys and definitions
 * ending in CR LF NUL, zlib-packed; an .mdd holds UTF-16LE resource keys and raw bytes, unpacked.
 */
object MdictFiles {

    fun write(file: File, title: String, entries: Map<String, ByteArray>, encrypted: Boolean = true, encoding: String = "UTF-8"): File {
        val mdd = file.extension == "mdd"
        val charset = if (mdd) Charsets.UTF_16LE else Charsets.UTF_8
        // One zero byte ends a UTF-8 key; two end a UTF-16LE key.
        val nul = ByteArray(if (mdd) 2 else 1)
        // Keys are sorted in natural String order, so the summary's first and last keys are the
        // smallest and largest.
        val sorted = entries.toSortedMap()
        val records = ByteArrayOutputStream()
        val keys = bytes {
            sorted.forEach { (key, value) ->
                writeLong(records.size().toLong()); write(key.toByteArray(charset)); write(nul)
                records.write(if (mdd) value else value + byteArrayOf(0x0D, 0x0A, 0))
            }
        }
        val keyBlock = block(keys, zlib = !mdd)
        val recordBlock = block(records.toByteArray(), zlib = !mdd)
        // The length prefix counts the key's characters, not its encoded bytes.
        fun word(key: String) = bytes { writeShort(key.length); write(key.toByteArray(charset)); write(nul) }
        val info = bytes {
            writeLong(sorted.size.toLong()); write(word(sorted.firstKey())); write(word(sorted.lastKey()))
            // The packed size of the key block comes before the plain size of the key list.
            writeLong(keyBlock.size.toLong()); writeLong(keys.size.toLong())
        }
        val keyInfo = block(info, zlib = true).let { if (encrypted) encrypt(it) else it }
        val header = ("<${if (mdd) "Library_Data" else "Dictionary"} GeneratedByEngineVersion=\"2.0\" " +
            "RequiredEngineVersion=\"2.0\" Encrypted=\"${if (encrypted) 2 else 0}\"${if (mdd) "" else " Encoding=\"$encoding\""} Title=\"$title\"/>\r\n")
            .toByteArray(Charsets.UTF_16LE)
        file.writeBytes(bytes {
            // The header length comes first, followed by the header bytes and a zero int.
            writeInt(header.size); write(header); writeInt(0)
            // Key-section fields: one key block, the entry count, the summary's plain size, then
            // the stored sizes of the summary and of the key block.
            listOf(1L, sorted.size.toLong(), info.size.toLong(), keyInfo.size.toLong(), keyBlock.size.toLong()).forEach(::writeLong)
            writeInt(0)
            write(keyInfo); write(keyBlock)
            // Record-section fields: one block, the entry count, 16 (the byte size of the two
            // longs that follow) and the record block's stored size.
            listOf(1L, sorted.size.toLong(), 16L, recordBlock.size.toLong()).forEach(::writeLong)
            // The stored size of the record block, then the plain size of the records.
            writeLong(recordBlock.size.toLong()); writeLong(records.size().toLong())
            write(recordBlock)
        })
        return file
    }

    /**
     * Runs the writer on a DataOutputStream, whose numbers are big-endian, and returns the
     * collected bytes.
     */
    private fun bytes(write: DataOutputStream.() -> Unit): ByteArray =
        ByteArrayOutputStream().also { DataOutputStream(it).apply(write).flush() }.toByteArray()

    /** Type (0 none, 2 zlib), Adler-32 of the plain data, then the data. */
    private fun block(data: ByteArray, zlib: Boolean) = bytes {
        // Written big-endian, the zlib marker puts the type 2 in the block's first byte.
        writeInt(if (zlib) 0x02000000 else 0)
        writeInt(Adler32().apply { update(data) }.value.toInt())
        // The output buffer is the input size plus 64, which suits these small inputs. copyOf
        // trims the buffer to the length deflate reports.
        write(if (zlib) Deflater().run { setInput(data); finish(); ByteArray(data.size + 64).let { it.copyOf(deflate(it)) } } else data)
    }

    /** The inverse of ByteUtils.mdxDecrypt. */
    private fun encrypt(block: ByteArray): ByteArray {
        // The key is the RIPEMD-128 digest of the block's checksum bytes (offsets 4 to 7) followed
        // by four fixed bytes.
        val digest = RIPEMD128Digest().apply { update(block, 4, 4); update(byteArrayOf(0x95.toByte(), 0x36, 0, 0), 0, 4) }
        val key = ByteArray(digest.digestSize).also { digest.doFinal(it, 0) }
        var previous = 0x36
        // From byte 8 on, each byte is XORed with the previous output byte, the low byte of its
        // offset past 8 and a key byte, and then has its nibbles swapped. The type and checksum
        // stay readable, and the array is changed in place.
        for (i in 8 until block.size) {
            val x = (block[i].toInt() and 0xff) xor previous xor ((i - 8) and 0xff) xor (key[(i - 8) % key.size].toInt() and 0xff)
            previous = ((x shr 4) or (x shl 4)) and 0xff
            block[i] = previous.toByte()
        }
        return block
    }
}
