/*
 * Guesses a text file's charset from its leading bytes and defaults to GBK. It checks for a UTF-16
 * or UTF-8 byte-order mark, and if none is found it scans the bytes for a multi-byte UTF-8
 * sequence.
 */
package com.drabelix.reader.util

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.nio.charset.Charset

class EncodingUtils {
    fun getEncoding(file: File): Charset {
        var code = "GBK"
        val head = ByteArray(3)
        var `is`: BufferedInputStream? = null
        try {
            `is` = BufferedInputStream(FileInputStream(file))
            var isCode = false
            `is`.mark(0)
            // An empty file returns GBK at once.
            if (`is`.read(head, 0, 3) == -1) return Charset.forName("GBK") //文件编码为 ANSI
            if (head[0] == 0xFF.toByte() && head[1] == 0xFE.toByte()) {
                code = "UTF-16LE" //文件编码为 Unicode
                isCode = true
            } else if (head[0] == 0xFE.toByte() && head[1] == 0xFF.toByte()) {
                code = "UTF-16BE" //文件编码为 Unicode big endian
                isCode = true
            } else if (head[0] == 0xEF.toByte() && head[1] == 0xBB.toByte() && head[2] == 0xBF.toByte()) {
                code = "UTF-8" //文件编码为 UTF-8
                isCode = true
            }
            // Rewinds so that the scan below starts at the first byte.
            `is`.reset()
            if (!isCode) {
                while (true) {
                    var read = `is`.read()
                    // ASCII bytes are skipped. End of file, a byte of 0xF0 or above, or a stray
                    // continuation byte ends the scan with GBK kept, so a pure-ASCII file reports
                    // GBK.
                    if (read == -1 || read >= 0xF0 || (read >= 0x80 && read < 0xC0)) {
                        break
                    }
                    // A valid two-byte sequence only continues the scan and does not select UTF-8.
                    if (read >= 0xC0 && read < 0xE0) {
                        read = `is`.read()
                        if (read >= 0x80 && read < 0xC0) continue else break
                    }
                    // The first three-byte lead decides the result: two continuation bytes select
                    // UTF-8, otherwise GBK stays.
                    if (read >= 0xE0 && read < 0xF0) {
                        read = `is`.read()
                        if (read >= 0x80 && read < 0xC0) {
                            read = `is`.read()
                            if (read in 0x80..0xBF) {  //双重验证，可靠性较好
                                code = "UTF-8"
                            }
                        }
                        break
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            `is`?.close()
        }
        return Charset.forName(code)
    }
}
