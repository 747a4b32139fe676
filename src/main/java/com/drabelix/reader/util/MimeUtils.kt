/*
 * Works out MIME types in three ways. For images it does a bounds-only decode of the content. For
 * other files it asks the content resolver or maps the file extension. It also matches a concrete
 * type against a wildcard pattern. The MimeType enum maps known MIME strings to lowercase
 * suffixes.
 */
package com.drabelix.reader.util

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.MimeTypeMap
import com.drabelix.reader.ReadApp
import java.io.FileNotFoundException
import java.io.InputStream

object MimeUtils {

  enum class MimeType(val mime: String) {
    PDF("application/pdf"),
    JSON("application/json"),
    JPEG("image/jpeg"),
    ZIP("application/zip"),
    IMAGE("image/*"),
    PNG("image/png"),
    EPUB("application/epub+zip"),
    TXT("text/plain"),
    HTML("text/html"),
    CSS("text/css"),
    MD("text/markdown"),
    SCRIPT("text/javascript"),
    MOBI("application/x-mobipocket-ebook"),
    AZW("application/vnd.amazon.mobi8-ebook"),
    /**
     * AZW and AZW3 share one MIME string, so getSuffixByMine always returns "azw" for it and never
     * "azw3".
     */
    AZW3("application/vnd.amazon.mobi8-ebook"),
    TTF("font/ttf");

    companion object {
      fun getSuffixByMine(mime: String): String {
        values().forEach {
          if (mime == it.mime) {
            return it.name.lowercase()
          }
        }
        return ""
      }
    }

  }


  @JvmStatic
  fun getImgMimeType(filePath: String): String? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(filePath, options)
    // outMimeType stays null when the decoder cannot recognize the format, so callers must handle
    // null.
    return options.outMimeType
  }

  @Throws(FileNotFoundException::class)
  fun getImgMimeType(uri: Uri): String? {
    val resolver = ReadApp.app.contentResolver
    // The stream opened here is closed after sniffing; a provider returning no stream gives null.
    val its = resolver.openInputStream(uri) ?: return null
    return its.use {
      getImgMimeType(it)
    }
  }

  fun getImgMimeType(inputStream: InputStream): String? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    // This overload neither closes nor rewinds the stream; the caller owns it and its position has
    // moved.
    BitmapFactory.decodeStream(inputStream, null, options)
    return options.outMimeType
  }

  /**
   * 获取文件MimeType
   */
  @JvmStatic
  fun getFileMimeType(uri: Uri): String? {
    return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
      ReadApp.app.contentResolver.getType(uri)
    } else {
      val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
      MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase())
    }
  }


  /**
   * 判断具体类型是否匹配期望类型，期望类型支持通配符
   */
  @JvmStatic
  fun compareMimeTypes(concreteType: String, desiredType: String): Boolean {
    val length = desiredType.length
    if (length == 3 && desiredType == "*/*") {
      return true
    } else {
      val slashpos = desiredType.indexOf('/')
      if (slashpos > 0) {
        if (length == slashpos + 2 && desiredType[slashpos + 1] == '*') {
          return desiredType.regionMatches(0, concreteType, 0, slashpos + 1)
        }
        if (desiredType == concreteType) {
          return true
        }
      }
    }
    return false
  }

}
