package com.drabelix.reader.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.media.ThumbnailUtils
import android.net.Uri
import android.util.Size
import android.view.View
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object BitmapUtils {

    @JvmOverloads
    fun saveBitmap(
        context: Context,
        bitmap: Bitmap
    ): String? {
        // The file name is the current time in milliseconds. Two calls in the same millisecond
        // therefore target one file, and the second call replaces the first. The image is written
        // as JPEG at quality 90.
        val file =
            File(context.externalCacheDir, System.currentTimeMillis().toString() + ".JPEG")
        return saveBitmap(file, bitmap,
            Bitmap.CompressFormat.JPEG, 90)
    }

    /**
     * Any existing file is deleted and missing parent directories are created before a new stream
     * is opened. The absolute path is returned only when compress reports success, and null
     * otherwise. An IOException during open or write deletes the partial file and yields null.
     */
    @JvmOverloads
    fun saveBitmap(
        file: File,
        bitmap: Bitmap,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 90
    ): String? {
        if (file.exists()) {
            file.delete()
        }
        val parentFile = file.parentFile
        if (parentFile != null && parentFile.exists().not()) {
            parentFile.mkdirs()
        }
        try {
            FileOutputStream(file).use { out ->
                val flag = bitmap.compress(format, quality, out)
                out.flush()
                // Returning from inside use still closes the stream before the value leaves the
                // function.
                return if (flag) {
                    file.absolutePath
                } else {
                    null
                }
            }
        } catch (e: IOException) {
            file.delete()
            return null
        }
    }

    /**
     * Each side is divided by scale using integer division, so 1000x750 with scale 3 asks for a
     * 333x250 centre-cropped thumbnail, and scale must be nonzero. OPTIONS_RECYCLE_INPUT lets
     * ThumbnailUtils recycle originBitmap, so treat it as unusable afterwards unless it is the
     * bitmap returned.
     */
    fun scaleThumbnail(originBitmap: Bitmap, scale: Int): Bitmap {
        val thumbnail = ThumbnailUtils.extractThumbnail(originBitmap,
            originBitmap.width / scale,
            originBitmap.height / scale,
            ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        return thumbnail
    }

    /**
     * Both sides are multiplied by the factor and truncated, with filtering on; for example,
     * 1080x1920 at 0.5 gives 540x960. A factor that truncates a side to 0 makes createScaledBitmap
     * throw.
     */
    fun scaleBitmap(bmp: Bitmap, scale: Float): Bitmap {
        return Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt(),
            (bmp.height * scale).toInt(), true)
    }

    fun getImageSize(context: Context, absPath: String?): Size {
        // Passing true keeps the stored orientation, so a photo tagged for a 90 degree turn
        // reports its unrotated sides.
        return getImageSize(context, absPath, true)
    }

    /**
     * @param ignoreRotation 是否忽略图片的角度
     */
    fun getImageSize(context: Context, path: String?, ignoreRotation: Boolean): Size {
        // The string is parsed as a Uri, and the Uri overload opens it through ContentResolver;
        // any failure there yields Size(0, 0).
        return getImageSize(context, Uri.parse(path), ignoreRotation)
    }
    @SuppressLint("UseKtx")
    fun getImageFromAssets(context: Context, path: String): Bitmap? {
        val assetsManager = context.resources.assets
        return try {
            assetsManager.open(path.substring(ASSET_PATH_PREFIX.length)).use { inputStream ->
                BitmapFactory.decodeStream(inputStream)
            }
        } catch (e: Exception) {
            println("异常信息:${e}")
            null
        }
    }


    /**
     * 获取图片
     */
    fun getImage(context: Context, absPath: String): Bitmap? {
        var absPath = absPath
        if (absPath.startsWith(ASSET_PATH_PREFIX)) {
            return getImageFromAssets(context, absPath)
        } else if (absPath.startsWith(CONTENT_PATH_PREFIX)) {
            return getImage(context, Uri.parse(absPath), 0, 0, 0)
        }
        if (absPath.startsWith(FILE_PATH_PREFIX)) {
            absPath = absPath.substring(FILE_PATH_PREFIX.length)
        }
        return BitmapFactory.decodeFile(absPath)
    }

    fun getImageWithInSampleSize(context: Context, path: String?, inSampleSize: Int): Bitmap? {
        // Parses the string with Uri.parse and defers to the Uri overload, which also applies EXIF
        // rotation.
        return getImageWithInSampleSize(context, Uri.parse(path), inSampleSize)
    }

    fun getImage(context: Context, absPath: String, maxNumOfPixels: Int): Bitmap? {
        // A value of -1 for both sides disables the width and height cap, so only the pixel budget
        // limits the result.
        return getImage(context, absPath, maxNumOfPixels, -1, -1)
    }

    fun getImage(
        context: Context,
        absPath: String,
        maxNumOfPixels: Int,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        var absPath = absPath
        var maxWidth = maxWidth
        var maxHeight = maxHeight
        if (absPath.startsWith(CONTENT_PATH_PREFIX)) {
            return getImage(context, Uri.parse(absPath), maxNumOfPixels, maxWidth, maxHeight)
        }
        if (absPath.startsWith(FILE_PATH_PREFIX)) {
            absPath = absPath.substring(FILE_PATH_PREFIX.length)
        }
        val options = BitmapFactory.Options()
        // getImageSize returns stored sides, and they are swapped for 90 or 270 so imageSize
        // describes the upright image. The swap leaves width times height unchanged, so the sample
        // size is the same either way.
        var imageSize = getImageSize(context, Uri.fromFile(File(absPath)))
        val exif = getBitmapDegree(context, Uri.fromFile(File(absPath)))
        if (exif == 90 || exif == 270) {
            imageSize = Size(imageSize.height, imageSize.width)
        }

        // For example, a 4000x3000 image with maxNumOfPixels 1000000 gives ceil(sqrt(12)) = 4, and
        // the decode yields 1000x750.
        val inSampleSize = computeSampleSize(imageSize, -1, maxNumOfPixels)

        options.inSampleSize = inSampleSize
        var bitmap = BitmapFactory.decodeFile(absPath, options)
        if (bitmap == null) {
            return null
        }
        if (exif == 90 || exif == 180 || exif == 270) {
            bitmap = rotate(bitmap, exif)
        }

        // A nonpositive limit falls back to the full upright side, so only the other side
        // constrains the result. Continuing the 4000x3000 example with maxWidth 800: scale =
        // ceil(max(5, 1)) = 5, which exceeds the sample size 4, so the 1000x750 bitmap is scaled
        // by min(0.8, 4) to 800x600. When the ceiling does not exceed the sample size, the decoded
        // bitmap already fits.
        if (maxWidth > 0 || maxHeight > 0) {
            if (maxWidth <= 0) {
                maxWidth = imageSize.width
            }
            if (maxHeight <= 0) {
                maxHeight = imageSize.height
            }
            val scale = Math.ceil(
                Math.max(
                    imageSize.width.toDouble() / maxWidth.toDouble(),
                    imageSize.height.toDouble() / maxHeight.toDouble()
                )
            ).toFloat()
            if (scale > 1f && scale > options.inSampleSize.toFloat()) {
                bitmap = scale(bitmap,
                    Math.min(maxWidth.toFloat() / bitmap.width.toFloat(),
                        maxHeight.toFloat() / bitmap.height.toFloat()))

            }
        }
        return bitmap
    }

    fun getImage(
        descriptor: FileDescriptor,
        maxNumOfPixels: Int
    ): Bitmap {
        // The same descriptor is decoded twice, first for bounds only and then for pixels with the
        // sample size. No EXIF rotation is applied here.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFileDescriptor(descriptor, null, options)
        val inSampleSize =
            computeSampleSize(Size(options.outWidth, options.outHeight), -1, maxNumOfPixels)
        options.inSampleSize = inSampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFileDescriptor(descriptor, null, options)
    }


    @Suppress("NAME_SHADOWING")
    fun getImage(context: Context, path: String, rect: Rect?): Bitmap? {
        var decoder: BitmapRegionDecoder? = null
        try {
            // Returns null for a null or empty rect, an image whose size cannot be read, or an
            // IOException. Region coordinates refer to the stored, unrotated image, because
            // getImageSize is called with rotation ignored.
            if (rect == null) {
                return null
            }
            val width = rect.width()
            val height = rect.height()
            if (width <= 0 || height <= 0) {
                return null
            }
            val filePath = if (path.startsWith(FILE_PATH_PREFIX)) path.substring(FILE_PATH_PREFIX.length) else path
            val imageSize = getImageSize(context, Uri.fromFile(File(filePath)))
            if (imageSize.width <= 0 || imageSize.height <= 0) {
                return null
            }
            // The caller's Rect is clipped in place, and only on its right and bottom edges.
            if (rect.right > imageSize.width) {
                rect.right = imageSize.width
            }
            if (rect.bottom > imageSize.height) {
                rect.bottom = imageSize.height
            }
            decoder = BitmapRegionDecoder.newInstance(filePath, false)
            return decoder.decodeRegion(rect, null)
        } catch (e: IOException) {
            return null
        } finally {
            // The decoder is recycled only after decodeRegion has produced its own bitmap, and
            // this runs on every exit path.
            decoder?.recycle()
        }
    }

    @JvmOverloads
    fun computeSampleSize(imageSize: Size?, minSideLength: Int, maxNumOfPixels: Int): Int {
        val sampleSize = computeInitialSampleSize(imageSize, minSideLength, maxNumOfPixels)
        // Small estimates round up to a power of two (3 becomes 4, 5 becomes 8), which matches how
        // the decoder treats inSampleSize. Estimates above 8 round up to a multiple of 8 instead
        // (9 becomes 16, 17 becomes 24).
        return if (sampleSize <= 8) {
            var roundedSize = 1
            while (roundedSize < sampleSize) {
                roundedSize = roundedSize shl 1
            }
            roundedSize
        } else {
            8 * ((sampleSize + 7) / 8)
        }
    }

    private fun computeInitialSampleSize(
        imageSize: Size?,
        minSideLength: Int,
        maxNumOfPixels: Int
    ): Int {
        // imageSize must be non-null, or the !! throws. lowerBound is the smallest factor that
        // brings w*h/factor² within the budget; for example, 4000x3000 with 2000000 gives
        // ceil(sqrt(6)) = 3. upperBound is the largest factor that keeps both sides at least
        // minSideLength; for example, 4000x3000 with 500 gives min(8, 6) = 6. It is 128 when there
        // is no side limit.
        val w = imageSize!!.width.toDouble()
        val h = imageSize.height.toDouble()
        val lowerBound =
            if (maxNumOfPixels <= 0) 1 else Math.ceil(Math.sqrt(w * h / maxNumOfPixels)).toInt()
        val upperBound =
            if (minSideLength <= 0) 128 else Math.min(Math.floor(w / minSideLength),
                Math.floor(h / minSideLength)).toInt()

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound
        }
        // With neither limit set the factor is 1; with only a pixel budget, lowerBound is used.
        // Every caller here passes -1 for minSideLength, so the last branch only runs for other
        // callers.
        return if (maxNumOfPixels <= 0 && minSideLength <= 0) {
            1
        } else if (minSideLength <= 0) {
            lowerBound
        } else {
            upperBound
        }
    }

    /**
     * 模糊处理（横向、纵向各做一次均值模糊）
     */
    @JvmOverloads
    fun blur(bitmap: Bitmap, radius: Int = 8): Bitmap {
        // Each pass box-blurs rows and writes them transposed. The first call blurs horizontally
        // into pix2 as an h by w grid; the second, with the sides swapped, blurs the former
        // columns and transposes back into pix as w by h. Alpha is averaged with the colour
        // channels, and the input bitmap is left unchanged.
        val w = bitmap.width
        val h = bitmap.height
        val pix = IntArray(w * h)
        val pix2 = IntArray(w * h)
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.getPixels(pix, 0, w, 0, 0, w, h)
        blur(pix, pix2, w, h, radius)
        blur(pix2, pix, h, w, radius)

        result.setPixels(pix, 0, w, 0, 0, w, h)
        return result
    }

    private fun blur(`in`: IntArray, out: IntArray, width: Int, height: Int, radius: Int) {
        val widthMinus1 = width - 1
        val tableSize = 2 * radius + 1
        // The lookup table turns a channel sum into its average: it has 256 * tableSize entries,
        // so the largest sum, 255 * tableSize, fits. For example, radius 8 gives tableSize 17 and
        // 4352 entries, and radius 0 makes each output equal its input.
        val divide = IntArray(256 * tableSize)

        for (i in 0 until 256 * tableSize) divide[i] = i / tableSize

        var inIndex = 0

        for (y in 0 until height) {
            var ta = 0
            var tr = 0
            var tg = 0
            var tb = 0

            // The window is primed with clamped indices, so pixels past either end of the row
            // repeat the edge pixel.
            for (i in -radius..radius) {
                val rgb = `in`[inIndex + clamp(i, 0, width - 1)]
                ta += rgb shr 24 and 0xff
                tr += rgb shr 16 and 0xff
                tg += rgb shr 8 and 0xff
                tb += rgb and 0xff
            }

            // outIndex starts at y and steps by height, which writes row y of the input as column
            // y of the output.
            var outIndex = y
            for (x in 0 until width) {
                out[outIndex] = divide[ta] shl 24 or (divide[tr] shl 16)  or (divide[tg] shl 8)  or divide[tb]

                // The window slides by adding the pixel at x + radius + 1 and removing the one at
                // x - radius, both clamped to the row, so each output costs constant work whatever
                // the radius.
                val i1 = x + radius + 1
                val p1 = inIndex + if (i1 > widthMinus1) widthMinus1 else i1
                val i2 = x - radius
                val p2 = inIndex + if (i2 < 0) 0 else i2

                ta += (`in`[p1] shr 24  and 0xff) - (`in`[p2] shr 24  and 0xff)
                // Red, green and blue are masked before subtracting and shifted afterwards; the
                // difference can be negative, and shr keeps its sign. Alpha is shifted first and
                // then masked, because shr on the top byte sign-extends.
                tr += ((`in`[p1] and 0xff0000) - (`in`[p2] and 0xff0000)) shr 16
                tg += ((`in`[p1] and 0xff00) - (`in`[p2] and 0xff00)) shr 8
                tb += (`in`[p1] and 0xff) - (`in`[p2] and 0xff)
                outIndex += height
            }
            inIndex += width
        }
    }

    /**
     * 获取带缩放的bitmap
     *
     * @param view     需要截图的view
     * @param width   指定截图的宽
     * @param height  指定截图的高
     * @param scale scale
     */
    @JvmOverloads
    fun convertViewToBitmapScale(
        view: View,
        width: Int = view.width,
        height: Int = view.height,
        scale: Float = 0.9f
    ): Bitmap {
        // The view is rendered at exactly width by height and then scaled, so the defaults turn a
        // 1080x1920 view into 972x1728.
        return scale(
            convertViewToBitmap(
                view, width, height
            ), scale
        )
    }

    fun getRoundedCornerBitmap(bitmap: Bitmap, cornerRadius: Float): Bitmap {
        // The bitmap is created as ARGB_8888 so the corners can hold transparency.
        val output: Bitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        // The opaque, anti-aliased rounded rect acts as a mask. SRC_IN then keeps source pixels
        // only where the mask has alpha, so the area outside the corner radius stays transparent.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    /**
     * 将View转换为Bitmap
     */
    fun convertViewToBitmap(view: View, width: Int = view.width, height: Int = view.height): Bitmap {
        // EXACTLY specs force the view to the given size whatever its layout params. A zero size
        // makes createBitmap throw, which happens with the defaults when the view has not been
        // laid out yet. The view remains measured, laid out at the origin and set to a software
        // layer after the call.
        val measuredWidth = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val measuredHeight = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        view.measure(measuredWidth, measuredHeight)
        val bmp = Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        val bgDrawable = view.background
        if (bgDrawable != null) {
            bgDrawable.draw(canvas)
        }
        view.draw(canvas)
        return bmp
    }

    fun reverseBitmap(bitmap: Bitmap?, roundXAxis: Boolean): Bitmap? {
        if (bitmap == null) {
            return null
        }
        // 绕X轴翻转时纵向取反，否则横向取反
        val matrixArray: FloatArray = if (roundXAxis) {
            floatArrayOf(1f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, 1f)
        } else {
            floatArrayOf(-1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)
        }
        // The row-major 3x3 matrix negates y for roundXAxis and x otherwise. createBitmap moves
        // the transformed bounds back to the origin, so the result has the same size, mirrored. A
        // null input gives null.
        val matrix = Matrix()
        matrix.setValues(matrixArray)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 获取图片mime类型
     */
    fun getImageMimeType(path: String?): String {
        // A bounds-only decode fills outMimeType, such as "image/jpeg", without allocating pixels.
        // An unreadable file leaves it null, which is returned as "".
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options.outMimeType ?: ""
    }

    /**
     * 获取图的宽和高
     */
    @JvmOverloads
    fun getImageSize(context: Context, uri: Uri?, ignoreRotation: Boolean = true): Size {
        return try {
            // A null uri or a failed open throws inside the try and gives Size(0, 0); use closes
            // the stream either way.
            context.contentResolver.openInputStream(uri!!).use { inputStream ->
                getImageSize(inputStream!!, ignoreRotation)
            }
        } catch (e: Exception) {
            Size(0, 0)
        }
    }

    fun getImageSize(`in`: InputStream, ignoreRotation: Boolean): Size {
        return try {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            // The stream is buffered in memory only when rotation matters, because the bounds
            // decode and the EXIF read both need the data from its start. For orientation 6 or 8,
            // a stored 4000x3000 image is returned as 3000x4000.
            val bytes = if (ignoreRotation) null else `in`.readBytes()
            BitmapFactory.decodeStream(bytes?.inputStream() ?: `in`, null, options)
            val startSize = Size(options.outWidth, options.outHeight)
            if (!ignoreRotation) {
                val exif = getBitmapDegree(bytes!!.inputStream())
                if (exif == 90 || exif == 270) {
                    Size(options.outHeight, options.outWidth)
                } else {
                    startSize
                }
            } else {
                startSize
            }
        } catch (e: Exception) {
            Size(0, 0)
        }
    }

    @SuppressLint("UseKtx")
    fun getBitmapDegree(context: Context, path: String?): Int {
        // Parses the string with Uri.parse and reads the orientation through the resolver.
        return getBitmapDegree(context, Uri.parse(path))
    }

    @SuppressLint("UseKtx")
    fun getBitmapDegree(context: Context, uri: Uri?): Int {
        // Only IOException is caught. A failed open or an unreadable EXIF block gives 0, but a
        // null uri still throws NullPointerException from the !!.
        return try {
            context.contentResolver.openInputStream(uri!!).use { inputStream ->
                getBitmapDegree(inputStream)
            }
        } catch (e: IOException) {
            0
        }
    }

    @Throws(IOException::class)
    fun getBitmapDegree(`in`: InputStream?): Int {
        val exifInterface = ExifInterface(`in`!!)
        // A missing tag defaults to 1, normal orientation. Only 3, 6 and 8 map to a rotation, with
        // positive degrees meaning clockwise. Every other value, including the mirrored
        // orientations 2, 4, 5 and 7, gives 0, so no flip is ever applied.
        return when (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)) {
            3 -> {
                180
            }
            6 -> {
                90
            }
            8 -> {
                270
            }
            else -> {
                0
            }
        }
    }


    fun getImageWithInSampleSize(context: Context, uri: Uri?, inSampleSize: Int): Bitmap? {
        // The caller's inSampleSize goes straight to the decoder. decodeStream consumes the first
        // stream, so the orientation is read through a second stream opened by the Uri overload.
        // The `?: return null` leaves the whole function, and any exception yields null.
        return try {
            context.contentResolver.openInputStream(uri!!).use { inputStream ->
                val options = BitmapFactory.Options()
                options.inSampleSize = inSampleSize
                var bitmap =
                    BitmapFactory.decodeStream(inputStream, null, options) ?: return null
                val exif = getBitmapDegree(context, uri)
                if (exif == 90 || exif == 180 || exif == 270) {
                    bitmap = rotate(bitmap, exif)
                }
                bitmap
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取图片
     */
    fun getImage(
        context: Context,
        uri: Uri?,
        maxNumOfPixels: Int,
        maxWidth: Int,
        maxHeight: Int
    ): Bitmap? {
        var maxWidth = maxWidth
        var maxHeight = maxHeight
        val resolver = context.contentResolver
        return try {
            val options = BitmapFactory.Options()
            // Three separate streams are opened, for size, orientation and pixels, because each
            // one is consumed by its read. The sampling and capping then follow the same steps and
            // numbers as the path-based overload.
            var imageSize =
                resolver.openInputStream(uri!!).use { inputStream -> getImageSize(inputStream!!, true) }
            val angle = resolver.openInputStream(uri).use { inputStream ->
                getBitmapDegree(
                    inputStream
                )
            }
            if (angle == 90 || angle == 270) {
                imageSize = Size(imageSize.height, imageSize.width)
            }
            val inSampleSize = computeSampleSize(imageSize, -1, maxNumOfPixels)

            options.inSampleSize = inSampleSize
            var bitmap =
                resolver.openInputStream(uri).use { inputStream ->
                    BitmapFactory.decodeStream(inputStream, null, options) ?: return null
                }
            if (angle == 90 || angle == 180 || angle == 270) {
                bitmap = rotate(bitmap, angle)
            }

            // The same cap as the path overload: for example, a 4000x3000 image sampled by 4 with
            // maxWidth 800 becomes 800x600.
            if (maxWidth > 0 || maxHeight > 0) {
                if (maxWidth <= 0) {
                    maxWidth = imageSize.width
                }
                if (maxHeight <= 0) {
                    maxHeight = imageSize.height
                }
                val scale = Math.ceil(
                    Math.max(
                        imageSize.width.toDouble() / maxWidth,
                        imageSize.height.toDouble() / maxHeight
                    )
                ).toFloat()
                if (scale > 1f && scale > options.inSampleSize.toFloat()) {
                    bitmap = scale(
                        bitmap,
                        Math.min(maxWidth.toFloat() / bitmap.width,
                            maxHeight.toFloat() / bitmap.height)
                    )

                }
            }
            bitmap
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 圆形图片
     */
    fun circleCropBitmap(bitmap: Bitmap?, recycle: Boolean): Bitmap? {
        // Null or recycled input gives null, and a bitmap with no area is returned unchanged.
        if ((bitmap == null) || bitmap.isRecycled) {
            return null
        }
        if ((bitmap.width <= 0) || (bitmap.height <= 0)) {
            return bitmap
        }
        // The crop is the centred square of the shorter side; for example, 300x200 takes source x
        // 50 to 250 and y 0 to 200 into a 200x200 output.
        val min = Math.min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint()
        paint.isAntiAlias = true

        val src = Rect()
        src.left = (bitmap.width - min) / 2
        src.right = src.left + min
        src.top = (bitmap.height - min) / 2
        src.bottom = src.top + min

        val radius = min / 2
        paint.style = Paint.Style.FILL
        paint.color = Color.RED
        // The circle's colour does not matter, only its coverage. SRC_IN keeps bitmap pixels just
        // inside it and leaves the rest transparent.
        canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(), paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, src, Rect(0, 0, min, min), paint)
        // The input is recycled only after it has been drawn into output.
        if (recycle) {
            bitmap.recycle()
        }
        return output
    }

    /**
     * 旋转bitmap
     */
    fun rotate(bitmap: Bitmap, angle: Int): Bitmap {
        // Positive angles rotate clockwise. createBitmap moves the rotated bounds back to the
        // origin, so 90 and 270 swap the sides: 1000x750 becomes 750x1000. The input bitmap is not
        // recycled.
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 缩放bitmap
     */
    fun scale(resource: Bitmap?, scale: Float): Bitmap {
        // resource must be non-null, or the !! throws. A factor of 0.5 turns 1000x750 into
        // 500x375, with filtering on.
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        return Bitmap.createBitmap(
            resource!!,
            0,
            0,
            resource.width,
            resource.height,
            matrix,
            true
        )
    }

    /**
     * 将Drawable转换为Bitmap
     */
    @Suppress("NAME_SHADOWING")
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        val intrinsicWidth = drawable.intrinsicWidth
        val intrinsicHeight = drawable.intrinsicHeight
        // Drawables without an intrinsic size, such as those reporting -1, give null. The
        // drawable's bounds stay set to its intrinsic size after drawing.
        if ((intrinsicWidth > 0) && (intrinsicHeight > 0)) {
            val bitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            drawable.draw(canvas)
            return bitmap
        }
        return null
    }

    /**
     * 检查Bitmap是否有效
     */
    fun isBitmapValid(path: String): Boolean {
        // Only the header is decoded, so no pixel memory is allocated. The result is true only
        // when both sides are positive.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return (options.outWidth > 0) && (options.outHeight > 0)
    }

    /**
     * Stripped by length before a path string is decoded as a filesystem path.
     */
    private const val FILE_PATH_PREFIX = "file://"

    private const val CONTENT_PATH_PREFIX = "content://"

    private const val ASSET_PATH_PREFIX = "file:///android_asset/"

    private fun clamp(x: Int, a: Int, b: Int): Int {
        // Bounds x to the range a to b, assuming a is not above b; clamp(-3, 0, 9) is 0, and
        // clamp(12, 0, 9) is 9.
        return if (x < a) a else if (x > b) b else x
    }

    fun getBitmapWithRequestSize(
        path: String,
        requestWidth: Int,
        requestHeight: Int
    ): Bitmap {
        // Same as the mutable variant with mutable false. There is no EXIF rotation.
        return getMutableBitmapWithRequestSize(path, requestWidth, requestHeight, false)
    }

    fun getMutableBitmapWithRequestSize(
        path: String, requestWidth: Int,
        requestHeight: Int, mutable: Boolean
    ): Bitmap {
        val options = BitmapFactory.Options()
        if (mutable) {
            options.inMutable = true
        }
        // The bounds pass runs only when both requests are positive; otherwise the file decodes at
        // full size with inSampleSize 1.
        if (requestWidth > 0 && requestHeight > 0) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight)
            options.inJustDecodeBounds = false
        }
        return BitmapFactory.decodeFile(path, options)
    }

    fun getMutableBitmapWithRequestSize(
        context: Context,
        path: String,
        requestWidth: Int,
        requestHeight: Int,
        config: Bitmap.Config,
        hasAlpha: Boolean
    ): Bitmap? {
        try {
            val options = BitmapFactory.Options()
            options.inMutable = true
            options.inPreferredConfig = config
            var exifDegree = 0
            // The orientation is read only when both requests are positive, so without a request
            // no rotation is applied.
            if (requestWidth > 0 && requestHeight > 0) {
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, options)
                options.inJustDecodeBounds = false
                exifDegree = getBitmapDegree(context, Uri.fromFile(File(path)))
                // The requested sides are swapped for 90 or 270 so the request applies to the
                // upright image. For example, a stored 4000x3000 tagged 6 with a 1080x1920 request
                // computes calculateInSampleSize(4000, 3000, 1920, 1080) = 2, decodes 2000x1500,
                // and rotates it to 1500x2000.
                if (exifDegree == 90 || exifDegree == 270) {
                    options.inSampleSize = calculateInSampleSize(
                        options.outWidth,
                        options.outHeight,
                        requestHeight,
                        requestWidth
                    )
                } else {
                    options.inSampleSize = calculateInSampleSize(
                        options.outWidth,
                        options.outHeight,
                        requestWidth,
                        requestHeight
                    )
                }
            }
            val decodeFile = BitmapFactory.decodeFile(path, options)
            var resultBitmap: Bitmap = decodeFile
            if (exifDegree != 0) {
                val matrix = Matrix()
                matrix.postRotate(exifDegree.toFloat())
                resultBitmap = Bitmap.createBitmap(
                    decodeFile,
                    0,
                    0,
                    decodeFile.width,
                    decodeFile.height,
                    matrix,
                    true
                )
            }
            // The decoder or createBitmap may return an immutable bitmap or another config, so a
            // mutable copy in the requested config is made in that case. setHasAlpha then marks
            // the result according to hasAlpha.
            if (!resultBitmap.isMutable || resultBitmap.config != config) {
                resultBitmap = resultBitmap.copy(config, true)
            }
            resultBitmap.setHasAlpha(hasAlpha)
            return resultBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getMutableBitmapWithRequestSize(
        context: Context,
        uri: Uri,
        requestWidth: Int,
        requestHeight: Int,
        config: Bitmap.Config,
        hasAlpha: Boolean
    ): Bitmap? {
        try {
            val options = BitmapFactory.Options()
            options.inMutable = true
            options.inPreferredConfig = config
            var exifDegree = 0
            if (requestWidth > 0 && requestHeight > 0) {
                // Separate streams are opened for bounds, orientation and pixels, because each
                // read consumes its stream.
                context.contentResolver.openInputStream(uri).use { input ->
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(input, null, options)
                    options.inJustDecodeBounds = false
                }
                context.contentResolver.openInputStream(uri).use { input ->
                    exifDegree = getBitmapDegree(input)
                }
                if (exifDegree == 90 || exifDegree == 270) {
                    options.inSampleSize = calculateInSampleSize(
                        options.outWidth,
                        options.outHeight,
                        requestHeight,
                        requestWidth
                    )
                } else {
                    options.inSampleSize = calculateInSampleSize(
                        options.outWidth,
                        options.outHeight,
                        requestWidth,
                        requestHeight
                    )
                }
            }
            // The decode uses the sample size and preferred config prepared above. Rotation and
            // the mutable copy follow the same rules as the path overload, and any exception is
            // printed and yields null.
            val decodeFile = context.contentResolver.openInputStream(uri).use { input ->
                BitmapFactory.decodeStream(input, null, options)
            }
            var resultBitmap = decodeFile
            if (exifDegree != 0) {
                val matrix = Matrix()
                matrix.postRotate(exifDegree.toFloat())
                resultBitmap = Bitmap.createBitmap(
                    decodeFile!!,
                    0,
                    0,
                    decodeFile.width,
                    decodeFile.height,
                    matrix,
                    true
                )
            }
            if (!resultBitmap!!.isMutable || resultBitmap.config != config) {
                resultBitmap = resultBitmap.copy(config, true)
            }
            resultBitmap!!.setHasAlpha(hasAlpha)
            return resultBitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getBitmapWithRequestSize(context: Context, resId: Int, requestWidth: Int, requestHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        // A resource decode without EXIF handling; the bounds pass runs only for positive
        // requests.
        if (requestWidth > 0 && requestHeight > 0) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(context.resources, resId, options)
            options.inSampleSize = calculateInSampleSize(options, requestWidth, requestHeight)
            options.inJustDecodeBounds = false
        }
        return BitmapFactory.decodeResource(context.resources, resId, options)
    }

    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Reads outWidth and outHeight, so options must already hold the result of a bounds
        // decode.
        return calculateInSampleSize(
            options.outWidth,
            options.outHeight,
            reqWidth,
            reqHeight
        )
    }

    fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var inSampleSize = 1
        // The size doubles while both halved sides divided by it stay at or above the request, so
        // neither sampled side ends up below the request. For example, 4000x3000 with 500x500
        // checks 2000 and 1500 at 1, 1000 and 750 at 2, then 500 and 375 at 4, and stops at 4,
        // giving 1000x750. An image no larger than the request returns 1. Both requests must be
        // positive, and every caller here checks that first.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }
}
