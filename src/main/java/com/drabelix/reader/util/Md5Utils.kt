/*
 * Computes the MD5 digest of a stream's whole content and returns it through toHexString. The
 * stream is wrapped in an 8 KB buffer unless it is already buffered, and it is always closed once
 * reading ends. The File overload opens the file and hands ownership of that stream over.
 */
package com.drabelix.reader.util

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Utils {

  @Throws(IOException::class, NoSuchAlgorithmException::class)
  fun getMd5String(inputStream: InputStream): String {
    val bis = if (inputStream is BufferedInputStream) {
      inputStream
    } else {
      BufferedInputStream(inputStream, 1024 * 8)
    }
    // Closing the buffered wrapper also closes the caller's underlying stream, even if reading
    // throws.
    return bis.use {
      val md = MessageDigest.getInstance("MD5")
      md.reset()
      val bytes = ByteArray(1024)
      // Reads 1 KB chunks until read returns -1. Only the bytes actually read are fed to the
      // digest.
      var len = bis.read(bytes)
      while (len != -1) {
        md.update(bytes, 0, len)
        len = bis.read(bytes)
      }
      val md5Bytes = md.digest()
      md5Bytes.toHexString()
    }
  }


  // 流由 getMd5String(InputStream) 负责关闭
  fun getMd5String(file: File): String = getMd5String(FileInputStream(file))

}
