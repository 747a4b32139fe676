/*
 * Re-encodes an image read from a Uri into an output file, and answers bounds-only questions about
 * images: whether they decode and whether they are portrait. compressImage gets the format from
 * MimeUtils.getImgMimeType and the downsampling factor from computerSampleSize; each opens its own
 * stream on the uri before the full decode opens another. Every bounds pass sets
 * inJustDecodeBounds, so only outWidth, outHeight and outMimeType are filled and no pixels are
 * allocated.
 */
package com.drabelix.reader.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.drabelix.base.ktx.getFileLength
import com.drabelix.reader.ReadApp
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.roundToInt

object ImageUtils {

  private const val TAG = "ImageUtils"
  private const val IMAGE_MIDDLE_SIZE = 512.0
  private const val IMAGE_LARGE_SIZE = 1024 * 3
  private const val IMAGE_COMPRESS_QUALITY_LOW = 50
  private const val IMAGE_COMPRESS_QUALITY_MIDDLE = 70
  private const val IMAGE_COMPRESS_QUALITY_HIGH = 100


  @JvmStatic
  @Throws(FileNotFoundException::class)
  @JvmOverloads
  fun compressImage(
    uri: Uri,
    outPutFile: File,
    quality: Int? = null,
    context: Context = ReadApp.app
  ): Boolean {
    val contentResolver = context.contentResolver
    val mimeType = MimeUtils.getImgMimeType(uri)
    var bm: Bitmap? = null
    val isPng = MimeUtils.MimeType.PNG.mime == mimeType
    try {
      val fileSize = uri.getFileLength(context)
      //png 格式不进行压缩
      val compressQuality: Int = if (isPng) {
        IMAGE_COMPRESS_QUALITY_HIGH
      } else {
        // For non-PNG input an explicit quality wins over the size tiers. Otherwise the value from
        // getFileLength picks the tier: for example 2000 is above 512 and at most 3072, so the
        // quality is 70. PNG input always gets 100.
        quality ?: if (fileSize <= IMAGE_MIDDLE_SIZE) {
          IMAGE_COMPRESS_QUALITY_HIGH
        } else if (fileSize <= IMAGE_LARGE_SIZE) {
          IMAGE_COMPRESS_QUALITY_MIDDLE
        } else {
          IMAGE_COMPRESS_QUALITY_LOW
        }
      }
      val options = BitmapFactory.Options()
      // The sample size comes from a separate bounds-only decode. It is applied to the full decode
      // below, so the bitmap is already shrunk when it is held in memory.
      val sample = computerSampleSize(uri, context)
      options.inSampleSize = sample
      // A provider that yields no stream, or data that decodes to null, makes the call return
      // false before the output file is opened.
      val stream = contentResolver.openInputStream(uri) ?: return false
      bm = stream.use { its ->
        BitmapFactory.decodeStream(its, null, options)
      } ?: return false
      val compressFormat = if (isPng) {
        Bitmap.CompressFormat.PNG
      } else {
        Bitmap.CompressFormat.JPEG
      }
      // The output file is only created or truncated after a successful decode. The format matches
      // the source: PNG stays PNG and everything else is written as JPEG.
      FileOutputStream(outPutFile).use {
        bm.compress(compressFormat, compressQuality, it)
      }
      bm.recycle()
    } catch (e: Exception) {
      // Ordinary exceptions, such as a FileNotFoundException from the helper calls, are reported
      // as false. The bitmap is recycled if it was decoded.
      e.printStackTrace()
      bm?.recycle()
      return false
    } catch (e: Throwable) {
      // Errors that are not Exceptions, such as an OutOfMemoryError, still free the bitmap but
      // propagate to the caller.
      bm?.recycle()
      throw e
    }
    return true
  }

  /**
   * 计算压缩参数
   */
  @Throws(FileNotFoundException::class)
  private fun computerSampleSize(uri: Uri, context: Context = ReadApp.app): Int {
    // Example: a 4000x3000 image on a 1080x2340 screen gives width and height ratios of 3.70 and
    // 1.28. These round to 4 and 1, so inSampleSize is 4. Images no larger than the screen in both
    // dimensions keep 1. BitmapFactory rounds non-power-of-two values down, so a 3 decodes like a
    // 2.
    var inSampleSize = 1
    val options = BitmapFactory.Options()
    //设置属性值inJustDecodeBounds为true，只读取宽高
    options.inJustDecodeBounds = true
    val bitmapStream = context.contentResolver.openInputStream(uri) ?: return inSampleSize
    bitmapStream.use {
      BitmapFactory.decodeStream(it, null, options)
    }
    val bitmapWidth = options.outWidth
    val bitmapHeight = options.outHeight
    val screenDisplay = DimensionUtil.getScreenDimensions(ReadApp.app)
    val screenWidth = screenDisplay.widthPixels
    val screenHeight = screenDisplay.heightPixels
    if (screenWidth < bitmapWidth || screenHeight < bitmapHeight) {
      val multipleWidth = bitmapWidth.toFloat() / screenWidth
      val multipleHeight = bitmapHeight.toFloat() / screenHeight
      // Math.rint rounds half to even, so a ratio of exactly 2.5 yields 2 and 3.5 yields 4.
      val multiple = max(
        Math.rint(multipleWidth.toDouble()).toFloat(),
        Math.rint(multipleHeight.toDouble()).toFloat()
      )
      inSampleSize = multiple.roundToInt()
    }
    return inSampleSize
  }

  /**
   *
   * @param uri Uri
   * @param context Context
   * @return Boolean true damage image
   */
  @JvmStatic
  fun checkImageDamage(uri: Uri, context: Context): Boolean {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    try {
      context.contentResolver.openInputStream(uri)?.use {
        BitmapFactory.decodeStream(it, null, options)
      }
    } catch (e: Exception) {
      // 读取失败时忽略，按当前解码结果判断
    }
    // A failed bounds decode leaves -1 in outWidth and outHeight, which is taken as damage. Read
    // errors are swallowed above, so the result rests only on what the decoder set.
    return options.mCancel || options.outWidth == -1 || options.outHeight == -1
  }

  /**
   * Same test as the Uri overload, reading a file path through a FileInputStream instead of the
   * content resolver.
   */
  fun checkImageDamage(path: String): Boolean {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    val imgFile = File(path)
    try {
      FileInputStream(imgFile).use {
        BitmapFactory.decodeStream(it, null, options)
      }
    } catch (e: java.lang.Exception) {
      // 读取失败时忽略，按当前解码结果判断
    }
    return options.mCancel || options.outWidth == -1 || options.outHeight == -1
  }

  @JvmStatic
  @Throws(FileNotFoundException::class)
  fun isVerticalImage(path: String): Boolean {
    val imgFile = File(path)
    if (!imgFile.exists()) throw FileNotFoundException("check image direction failed,file is not exists!")
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    FileInputStream(imgFile).use {
      BitmapFactory.decodeStream(it, null, options)
    }
    // A square image counts as vertical, so isHorizontalImage is true only when the width is
    // strictly greater than the height.
    return options.outWidth <= options.outHeight
  }

  /**
   * 是否是横屏的照片
   * @param path String
   * @return Boolean
   */
  @JvmStatic
  @Throws(FileNotFoundException::class)
  fun isHorizontalImage(path: String): Boolean = !isVerticalImage(path)

}
