/*
 * Uploads a local file to a cloud path in three stages. First the file is read once, which copies
 * it into the app's external cache and computes the whole-file MD5 and one MD5 per slice. Next a
 * precreate request registers those digests and returns an upload id. Then each slice is sent in
 * order and the MD5 the server returns is checked, and a final create request merges the slices.
 * Any failed stage makes the method return false, and progress is reported as the mean across all
 * slices.
 */
package com.drabelix.reader.sync.syncBaidu.upload

import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.toHexString
import com.google.gson.Gson
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.security.MessageDigest
import java.util.UUID

class BaiduUploader {
    /**
     * Slice boundaries fall on exact multiples of this size. It also sets the read buffer in
     * sliceFile to 4,194,304 / 1024 = 4096 bytes.
     */
    private val SLICE_SIZE = 4 * 1024 * 1024L  // 4MB

    /**
     * Each token is passed unchanged as the conflict argument of both precreate and create.
     */
    enum class ConflictStrategy(val token:String){
        NEW_COPY("1"),
        OVERWRITE("3")
    }

    /**
     * sliceFile uses this directory for both the temporary copy and its renamed, digest-named
     * result.
     */
    private fun getUploadCacheDir(): File {
        val dir = File(AppUtils.appContext.externalCacheDir, "baidu-pan/upload")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    fun uploadFile(
        token:String,
        filePath: String,
        cloudPath:String,
        conflictStrategy: ConflictStrategy = ConflictStrategy.NEW_COPY,
        progressListener: ((Double) -> Unit)? = null
    ): Boolean {
        val file = File(filePath)
        if(!file.exists()) return false
        // sliceFile consumes the whole stream, so later steps use only the returned SliceInfo and
        // the file's lastModified.
        FileInputStream(file).use {
            val sliceInfo = sliceFile(it, SLICE_SIZE) ?: return false
            // 预创建文件
            val sliceMD5JsonArray = Gson().toJson(sliceInfo.sliceMd5s).toString()
            // The same JSON string of slice digests, in index order, is later sent to createFile,
            // so both calls describe the same slices. An Error or null data ends the upload before
            // any slice is sent.
            val precreateResult = when (val precreateResponse = UploadRequester.precreateFile(token, cloudPath, sliceInfo.fileSize, sliceMD5JsonArray, false, conflictStrategy.token, "", sliceInfo.fileMd5, "", 0,file.lastModified())) {
                is HttpResult.Error -> null
                is HttpResult.Success -> precreateResponse.data
            } ?: return false
            val uploadID = precreateResult.uploadId

            // 上传分片
            val part2ProcessMap = mutableMapOf<Int, Double>()
            // Every index starts at 0.0 so the average counts slices that have not started yet.
            // With 3 slices and the first at 1.0, the listener receives 0.333.
            sliceInfo.sliceMd5s.indices.forEach {
                part2ProcessMap[it] = 0.0
            }
            sliceInfo.sliceMd5s.indices.forEach {
                // Slices are uploaded one after another. The callback updates the shared map and
                // reports the new average each time it runs.
                val sliceUploadResult = UploadRequester.uploadSlice(token, cloudPath, sliceInfo, uploadID, it) { process ->
                    part2ProcessMap[it] = process

                    val totalProcess = part2ProcessMap.values.average()
                    progressListener?.invoke(totalProcess)
                }
                val sliceMD5 = when (sliceUploadResult) {
                    is HttpResult.Error -> null
                    is HttpResult.Success -> sliceUploadResult.data?.sliceMd5
                } ?: return false
                // If the server's digest differs from the local one, the upload stops before
                // createFile, so the slices are never merged.
                if (sliceMD5 != sliceInfo.sliceMd5s[it]) {
                    return false
                }
            }

            // 合并分片
            val createResult = UploadRequester.createFile(
                token,
                cloudPath,
                sliceInfo.fileSize,
                sliceMD5JsonArray,
                false,
                conflictStrategy.token,
                uploadID,
                0,
                file.lastModified()
            )
            // Only the result type decides the outcome, and the response body is not inspected.
            return when (createResult) {
                is HttpResult.Error -> false
                is HttpResult.Success -> true
            }
        }
    }

    /**
     * filePath points to the digest-named cache copy, not the source file. sliceMd5s and
     * sliceRanges share indices.
     */
    data class SliceInfo(
        val filePath:String,
        val fileMd5: String,
        val sliceMd5s: List<String>,
        val sliceRanges: List<SliceRange>,
        val fileSize: Long
    )
    data class SliceRange(
        val start: Long,
        val length: Long
    )
    private fun sliceFile(inputStream: InputStream,sliceSize:Long):SliceInfo?{
        try {
            val cacheFile = File(getUploadCacheDir(),UUID.randomUUID().toString())
            if(!cacheFile.exists()){
                cacheFile.createNewFile()
            }

            val bufferedInputStream = if(inputStream is BufferedInputStream) inputStream else BufferedInputStream(inputStream, 8192)
            bufferedInputStream.use { slice ->
                // 计算文件MD5
                val fileMD5 = MessageDigest.getInstance("MD5").also {
                    it.reset()
                }
                // 计算分片MD5
                val sliceMD5 = MessageDigest.getInstance("MD5").also {
                    it.reset()
                }
                val sliceMD5s = mutableListOf<String>()
                val sliceRanges = mutableListOf<SliceRange>()
                val buffer = ByteArray((sliceSize/1024).toInt())
                var bytesRead : Int = slice.read(buffer)
                // byteOffset is the running total of bytes read, including the buffer the loop
                // body is about to process.
                var byteOffset : Long = if (bytesRead > 0) bytesRead.toLong() else 0L
                var sliceStart : Long = 0
                BufferedOutputStream(FileOutputStream(cacheFile), 8192).use { output ->
                    while (bytesRead != -1) {
                        fileMD5.update(buffer, 0, bytesRead)
                        sliceMD5.update(buffer, 0, bytesRead)
                        output.write(buffer, 0, bytesRead)
                        // A slice closes only when the running total lands exactly on a nonzero
                        // multiple of sliceSize. For example, 1024 full 4096-byte reads total
                        // 4,194,304, which closes the first slice as (0, sliceSize).
                        if(byteOffset>=sliceSize && byteOffset%sliceSize==0L){
                            // digest() resets the MessageDigest itself, so the next slice starts
                            // with a fresh digest.
                            val currentSliceMD5 = sliceMD5.digest().toHexString()
                            sliceMD5s.add(currentSliceMD5)
                            sliceMD5.reset()
                            val range = SliceRange(sliceStart, sliceSize)
                            sliceStart = byteOffset
                            sliceRanges.add(range)
                        }
                        bytesRead = slice.read(buffer)
                        if(bytesRead>0){
                            byteOffset+=bytesRead.toLong()
                        }
                    }
                }
                val fileMd5Name = fileMD5.digest().toHexString()
                // Because the copy is named by its MD5, identical content always maps to the same
                // path, and any existing file with that name is deleted first.
                val fileMD5File = File(getUploadCacheDir(),fileMd5Name)
                if(fileMD5File.exists()){
                    fileMD5File.delete()
                }
                cacheFile.renameTo(fileMD5File)
                // Bytes hashed since the last boundary, if any, form the final slice, running from
                // the last slice start to the total size; an empty file gets one empty slice.
                if (byteOffset > sliceStart || sliceMD5s.isEmpty()) {
                    val lastSliceMD5 = sliceMD5.digest().toHexString()
                    sliceMD5s.add(lastSliceMD5)
                    val lastSliceRange = SliceRange(sliceStart,byteOffset-sliceStart)
                    sliceRanges.add(lastSliceRange)
                }
                // byteOffset ends as the total number of bytes read, which is reported as
                // fileSize.
                return SliceInfo(fileMD5File.absolutePath,fileMd5Name,sliceMD5s, sliceRanges, byteOffset)
            }
        }catch (e:Exception){
            // Any exception while copying or hashing yields null, which uploadFile turns into
            // false.
            e.printStackTrace()
            return null
        }
    }
}
