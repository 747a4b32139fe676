/*
 * Downloads one remote pan file to local storage: the path is resolved to a download link through
 * PanFileRequester, fetched by HTTP GET with the access token, streamed into a timestamped temp
 * file in the cache directory, then moved to the target path. Instances are reused through obtain
 * and recycle, and each instance runs one download at a time, guarded by the downloading flag.
 * Every outcome is reported through the DownloadCallback. While bytes are copied, a timer pushes
 * progress to the main thread at the chosen interval, reading readSize as the copy loop updates
 * it, and one final report follows the loop.
 */
package com.drabelix.reader.sync.syncBaidu.download

import androidx.core.util.Pools

import com.drabelix.base.utils.thread.ThreadUtils
import com.drabelix.reader.http.common.HttpHelper
import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.http.common.UrlUtils
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest
import com.drabelix.reader.sync.syncBaidu.file.FileRequesterResultError
import com.drabelix.reader.sync.syncBaidu.file.FileRequesterResultSuccess
import com.drabelix.reader.sync.syncBaidu.file.PanFileRequester
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.Timer

import java.io.File
import java.net.SocketTimeoutException

import okhttp3.internal.headersContentLength

import timber.log.Timber

class BaiduDownloader {
    companion object{
        private const val DOWNLOAD_POOL_SIZE = 10
        /**
         * Holds at most 10 released instances; with androidx Pools, a release into a full pool
         * drops the instance, and releasing one already in the pool throws.
         */
        private val downloadPools: Pools.SynchronizedPool<BaiduDownloader> = Pools.SynchronizedPool(
            DOWNLOAD_POOL_SIZE
        )

        fun obtain(): BaiduDownloader {
            // An empty pool makes acquire return null, so a fresh instance is built and obtain
            // never returns null.
            return downloadPools.acquire() ?: BaiduDownloader()
        }

        const val ERROR_UNKNOWN = 1
        const val ERROR_BUSY = 2
        const val ERROR_MAKE_DIR_FAILED = 17
        const val ERROR_SAVE_FILE_FAILED = 18
        const val ERROR_CODE_NO_ENOUGH_STORAGE = 18
        const val ERROR_DOWNLOAD_CONTENT_ERROR = 20
        /**
         * Sent to onFail together with the real HTTP status as the extra last argument.
         */
        const val ERROR_HTTP_EXCEPTIONAL_STATUS_CODE = 34
        const val ERROR_CONNECTION_TIMEOUT = 33
        const val ERROR_MD5_CHECK_FAILED = 19
    }

    /**
     * Set only after the directory checks pass and cleared in the finally block, so returns before
     * that point never leave the instance stuck as busy.
     */
    private var downloading = false
    private var progressCallbackInterval = 1000L          // 回调下载进度的间隔
    private val progressTimer = Timer()

    /**
     * Holds the temp files and, when root is blank, the final files too; the mkdirs result is not
     * checked here.
     */
    private val downloadCacheDir: File = File(
        AppUtils.appContext.externalCacheDir, "baidu-pan/download"
    ).apply {
        if (!exists()) mkdirs()      // 创建缓存目录
    }

    /**
     * Reset by the first read of each download and only grows after that, so it equals the bytes
     * written so far.
     */
    var readSize = 0L

    /**
     * 回收对象
     */
    fun recycle(){
        // Fields such as readSize are left as they are; the next download resets them.
        downloadPools.release(this)
    }

    /**
     * 文件下载
     * @param cloudPath 远程文件路径
     * @param root 本地文件根目录，为空时使用缓存目录
     * @param subDirs 本地文件相对目录，忽略则下载到根目录
     * @param fileName 本地保存文件名，为空时使用云端文件名
     * @param progressInterval 进度回调间隔
     * @param callback 下载回调
     */
    @JvmOverloads
    suspend fun downloadFile(
        token :String,
        cloudPath: String,
        root: String,
        subDirs: String = "",
        fileName: String = "",
        progressInterval: Long = 1000L,
        callback: DownloadCallback = ProgressDownloadCallback(100L)
    ) {
        Timber.d("start download $cloudPath")

        val remoteFileName = UrlUtils.getFileNameFromUrl(cloudPath)
        // The return inside this inline lambda leaves downloadFile itself, so with a blank
        // fileName and no remote name, no callback is called at all.
        val localFileName = fileName.ifBlank {
            if (remoteFileName.isNullOrBlank()) return else remoteFileName
        }

        val localRootPath = root.ifBlank {
            downloadCacheDir.toString()
        }
        // For example, root "/data/x" with subDirs "books" gives "/data/x/books/", while a blank
        // subDirs puts the file directly in "/data/x".
        val localDirPath = if (subDirs.isBlank()) "" else "/$subDirs/"

        val localFileDir = File("$localRootPath$localDirPath")  // 构造文件所在目录File类
        val localFilePath = File(localFileDir, localFileName)     // 构造本地文件File类

        // 检测是否在下载中
        if (downloading) {
            // The instance's state is not touched, so the running download goes on normally.
            callback.onFail(
                cloudPath, localFileName, localFilePath.absolutePath, ERROR_BUSY,
                "downloader is busy."
            )
            Timber.w("downloader is busy, drop request.")
            return
        }

        progressCallbackInterval = progressInterval

        // 检测本地缓存目录
        if (!localFileDir.exists()){
            try {
                // mkdirs can return false when the directory already appeared meanwhile, so
                // isDirectory decides the real failure.
                if (!localFileDir.mkdirs() && !localFileDir.isDirectory)             // 不存在则创建
                    throw java.io.IOException("mkdirs failed")
            } catch (e: Exception){
                callback.onFail(
                    cloudPath, localFileName, localFilePath.absolutePath, ERROR_MAKE_DIR_FAILED,
                    "failed make directory ${localFileDir.canonicalPath}"
                )
                return
            }
        }

        downloading = true

        // 缓存文件名规则：本地文件名-系统毫秒数.download
        val cacheFile = File(
            downloadCacheDir, "$localFileName-${System.currentTimeMillis()}.download")

        // 开始下载
        try {
            // A Success whose data is not a String is reported as a content error, and an Error
            // passes on its own code. The returns run the finally block, so the flag is still
            // cleared.
            val dlinkResult= PanFileRequester.getDLinkByFileName(cloudPath)   //获取文件服务器URL
            val downloadingUrl : Any
            if (dlinkResult is FileRequesterResultSuccess){
                if (dlinkResult.data is String) downloadingUrl = dlinkResult.data
                else{
                    callback.onFail(
                        cloudPath, localFileName, localFilePath.absolutePath, ERROR_DOWNLOAD_CONTENT_ERROR,
                        "get dLink failed"
                    )
                    return
                }
            }else if (dlinkResult is FileRequesterResultError){
                 callback.onFail(
                     cloudPath, localFileName, localFilePath.absolutePath, dlinkResult.code,
                     "get dLink failed"
                 )
                return
            }else{
                downloadingUrl = Unit
            }
            // Joined with "&", so the token is added as one more query parameter on the link.
            val url = "$downloadingUrl&access_token=$token"
            val downloadResult = HttpHelper(BaiduBusinessHttpRequest.client).httpGet(
                url,
                headerMap = hashMapOf("User-Agent" to "pan.baidu.com")
            )

            if (downloadResult is HttpResult.Success){
                // use closes the Response on every path out of this block.
                downloadResult.data.use { downloadResultResponse->
                    val fileSize = downloadResultResponse.headersContentLength()   // 获取remoteFileSize
                    val isAttachment = downloadResultResponse.header("Content-Disposition","")  //获取返回header
                    // Only a response marked as an attachment is saved; any other body is read as
                    // text into the error message.
                    if ((isAttachment ?: "").contains("attachment;filename=")){
                        // 返回的是附件，写入缓存文件
                        val source = downloadResultResponse.body!!.byteStream().buffered()
                        val outputStream = cacheFile.outputStream().buffered()
                        try {
                            val byte = ByteArray(8192)

                            // 无需进行下载起始进度回调

                            // 读取远程文件内容到本地
                            var size :Int = source.read(byte)
                            // The first chunk is read before the timer starts, so the first report
                            // already counts it; an empty body gives 0.
                            readSize = if (size == -1) 0 else size.toLong()

                            // 启动进度回调定时器
                            progressTimer.start(0, progressCallbackInterval) {
                                notifyProgress(
                                    cloudPath, localFileName, localFilePath.absolutePath,
                                    readSize, fileSize, callback
                                )
                            }
                            //读取文件
                            while (true){
                                if(size == -1){
                                    break
                                }
                                outputStream.write(byte,0,size)
                                size = source.read(byte)
                                // At end of stream 0 is added, so the total matches what was
                                // written.
                                readSize += if(size == -1) 0 else size
                            }
                            //下载完成
                            progressTimer.cancel()
                            notifyProgress(
                                cloudPath, localFileName, localFilePath.absolutePath,
                                readSize, fileSize, callback
                            )
                            // Flushing first puts every buffered byte into the temp file before it
                            // is moved.
                            outputStream.flush()
                            // Deleting the old target lets renameTo succeed; when rename still
                            // fails, as it can across storage volumes, the file is copied with
                            // overwrite and the temp file removed.
                            if (localFilePath.exists()) localFilePath.delete()
                            if (!cacheFile.renameTo(localFilePath)) {
                                cacheFile.copyTo(localFilePath, true)
                                cacheFile.delete()
                            }
                            callback.onSucceed(cloudPath, localFileName, localFilePath.absolutePath)
                        } catch(e: Exception) {
                            // Failures while copying or moving are caught here as save errors and
                            // do not reach the outer catch.
                            callback.onFail(
                                cloudPath, localFileName, localFilePath.absolutePath, ERROR_SAVE_FILE_FAILED,
                                "got exception while writing file: ${e.message}"
                            )
                            e.printStackTrace()
                        } finally {
                            // releasing resources
                            try {
                                // Stops the timer even when the loop throws, so no more progress
                                // reports follow a failure.
                                progressTimer.cancel()
                                source.close()
                                outputStream.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }else{
                        callback.onFail(
                            cloudPath, localFileName, localFilePath.absolutePath, ERROR_DOWNLOAD_CONTENT_ERROR,
                            "download from baidu failed: ${downloadResultResponse.body?.string()}"
                        )
                    }
                }
            }else if (downloadResult is HttpResult.Error){
                // The server status goes to onFail as its own argument next to the fixed error
                // code.
                val code = downloadResult.code
                val errorMsg = "got exception http status code $code"
                callback.onFail(
                    cloudPath, localFileName, localFilePath.absolutePath, ERROR_HTTP_EXCEPTIONAL_STATUS_CODE,
                    errorMsg, code
                )
                Timber.w(errorMsg)
            }

        } catch (e: SocketTimeoutException) {
            // Catches timeouts from the link request or the GET, which are outside the inner copy
            // block.
            callback.onFail(
                cloudPath, localFileName, localFilePath.absolutePath, ERROR_CONNECTION_TIMEOUT,
                "socket timeout"
            )
            e.printStackTrace()
        } catch (e: Exception) {
            callback.onFail(
                cloudPath, localFileName, localFilePath.absolutePath, ERROR_UNKNOWN,
                e.message ?: "unknown error"
            )
            e.printStackTrace()
        } finally {
            // Runs on every path after the busy flag was set, including early returns and
            // failures.
            downloading = false
        }
    }

    /**
     * 通知进度函数
     */
    internal fun notifyProgress(
        remotePath: String,
        fileName: String,
        localPath: String,
        currentSize: Long,
        totalSize: Long,
        callback: DownloadCallback
    ) {
        // 总大小为0时作为不确定进度处理
        if (totalSize <= 0L) {
            // With an unknown or zero total, progress is sent as 0 and the raw byte counts are
            // passed on.
            ThreadUtils.postMainThread {
                callback.onProgress(
                    remotePath, fileName, localPath, 0, currentSize, totalSize)
            }
        } else {
            ThreadUtils.postMainThread {
                val progress =
                    ((currentSize.toFloat() / totalSize.toFloat()) * callback.maxProgress + 0.5).toLong()
                callback.onProgress(
                    remotePath, fileName, localPath, progress, currentSize, totalSize)
            }
        }
    }
}
