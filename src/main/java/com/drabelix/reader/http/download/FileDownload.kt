/*
 * Downloads a URL into a file under a local directory and reports DownloadState values through an
 * optional callback. A network interceptor wraps each response body in ProgressResponseBody, so
 * the copy loop's reads emit DownloadProgress while bytes are written. A successful call produces
 * DownloadStart, then progress updates, then DownloadSuccess. A non-success status produces only
 * DownloadFail, and an error thrown by the call closes the file stream and propagates.
 */
package com.drabelix.reader.http.download

import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.http.common.ProgressResponseBody
import com.drabelix.reader.util.StringUtils

import java.io.File
import java.io.FileOutputStream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.headersContentLength

class FileDownload {

    companion object {
        const val TAG = "DownloadUtils"
    }

    /**
     * Http下载文件
     * @param url 下载地址
     * @param localDirPath 本地文件保存目录
     * @param filename 保存的文件名
     */
    suspend fun download(
        url: String,
        localDirPath: String = FileConfig.webDownload,
        filename: String = StringUtils.getFileNameByUrl(url),
        getDownloadState: ((DownloadState) -> Unit)? = null
    ) {
        val request = Request.Builder()
            .url(url)
            .addHeader("Accept-Encoding", "identity") //防压缩，否则文件大小计算错误
            .build()

        val client = OkHttpClient.Builder()
            .addNetworkInterceptor { chain ->
                val originalResponse: Response = chain.proceed(chain.request())
                // The wrapped body replaces the original, so byteStream() below reads through the
                // progress counter.
                val body = ProgressResponseBody(originalResponse.body!!)
                body.progressListener = {
                    getDownloadState?.invoke(DownloadProgress(it))
                }
                originalResponse.newBuilder().body(body).build()
            }
            .build()
        val destFile = File(localDirPath)
        if (!destFile.exists()) {
            destFile.mkdirs()
        }
        val file = File(localDirPath, filename)
        // Opening the stream creates or empties the target file before the request is sent, so
        // every exit path below closes it.
        val outputStream = FileOutputStream(file)
        (try { client.newCall(request).execute() } catch (e: Throwable) { outputStream.close(); throw e }).use { response ->
            if (!response.isSuccessful) {
                outputStream.close()
                getDownloadState?.invoke(DownloadFail)
                // This returns from download itself, and use still closes the response.
                return
            }
            getDownloadState?.invoke(DownloadStart(response.headersContentLength())) //总长度
            outputStream.use { output ->
                response.body?.byteStream()?.use { input ->
                    val buffer = ByteArray(8192)
                    // Copies in 8 KB chunks until read reports -1 at end of stream.
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) {
                            break
                        }
                        output.write(buffer, 0, read)
                    }
                }
            }
            getDownloadState?.invoke(DownloadSuccess(file))
        }
    }


}
