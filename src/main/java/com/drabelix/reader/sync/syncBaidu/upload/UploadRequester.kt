/*
 * Uploads a local file to cloud storage in three HTTP steps. precreateFile registers the path,
 * size and block list and returns an upload id. uploadSlice sends one byte range of the file per
 * call under that id. createFile commits the file with the same id and block list. The methods
 * keep no state between calls, so the caller must carry uploadId from PrecreateResult into each
 * slice upload and into createFile. Each call hands its maps to a new BaiduBusinessHttpRequest and
 * gets back an HttpResult wrapping one of the nested result classes.
 */
package com.drabelix.reader.sync.syncBaidu.upload

import com.drabelix.reader.http.common.FilePartRequestBody
import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.http.common.ProgressRequestBody
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest
import com.google.gson.annotations.SerializedName
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import java.io.File

object UploadRequester {

    @JvmStatic
    fun precreateFile(
        token: String,
        path: String,
        size: Long,
        blockList: String,
        isDir: Boolean,
        conflictStrategy: String,
        uploadId: String = "",
        contentMd5: String = "",
        sliceMd5: String = "",
        localCreateTime: Long = 0L,
        localModificationTime: Long = 0L
    ): HttpResult<PrecreateResult?> {
        // The method name and token go in param, kept apart from the file fields in body; both
        // maps are passed to the same requester call.
        val param: HashMap<String, String> = hashMapOf()
        param["method"] = "precreate"
        param["access_token"] = token
        val body: HashMap<String, String> = hashMapOf()
        body["path"] = path
        body["size"] = size.toString()
        // Every map value is a String, so the flag is sent as "1" or "0".
        body["isdir"] = if (isDir)  "1" else "0"
        body["block_list"] = blockList
        // autoinit is always sent as "1", whatever the arguments.
        body["autoinit"] = "1"
        body["rtype"] = conflictStrategy
        // Optional fields are added only when set. With the default "" or 0L the key is left out,
        // not sent empty; for example, localCreateTime = 0 adds no local_ctime. Negative times are
        // left out too.
        if (uploadId.isNotEmpty()) {
            body["uploadid"] = uploadId
        }
        if (contentMd5.isNotEmpty()) {
            body["content-md5"] = contentMd5
        }
        if (sliceMd5.isNotEmpty()) {
            body["slice-md5"] = sliceMd5
        }
        if (localCreateTime > 0) {
            body["local_ctime"] = localCreateTime.toString()
        }
        if (localModificationTime > 0) {
            body["local_mtime"] = localModificationTime.toString()
        }
        return BaiduBusinessHttpRequest().requestHttpPostSingleData(
            PrecreateResult::class.java,
            "https://pan.baidu.com",
            "/rest/2.0/xpan/file",
            param,
            body
        )
    }

    @JvmStatic
    fun uploadSlice(
        token: String,
        cloudPath: String,
        sliceInfo: BaiduUploader.SliceInfo,
        uploadId: String,
        partSequence: Int, progressListener: ((Double) -> Unit)? = null
    ): HttpResult<SliceUploadResult?> {
        val params: HashMap<String, String> = hashMapOf()
        params["method"] = "upload"
        params["access_token"] = token
        params["type"] = "tmpfile"
        params["path"] = cloudPath
        params["uploadid"] = uploadId
        params["partseq"] = partSequence.toString()

        val file = File(sliceInfo.filePath)
        // partSequence is used straight as an index into sliceRanges, so it must be a valid
        // zero-based index; an out-of-range value throws before any request is made.
        val sliceRange = sliceInfo.sliceRanges[partSequence]
        // The part streams only sliceRange.length bytes of the file, starting at sliceRange.start.
        val partBody =
            FilePartRequestBody(
                "application/octet-stream".toMediaType(), file, sliceRange.start, sliceRange.length
            )
        // The wrapper passes progress values to progressListener as the part is written; it stays
        // null unless a listener is given.
        val partProgressBody = ProgressRequestBody(partBody)
        partProgressBody.progressListener = progressListener
        val multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name + "-" + partSequence, partProgressBody)
            .build()
        // Slices go to a different host and use the streaming requester with a multipart body, not
        // a field map.
        return BaiduBusinessHttpRequest().requestHttpPostStreamSingleData(
            SliceUploadResult::class.java,
            "https://d.pcs.baidu.com",
            "/rest/2.0/pcs/superfile2",
            params,
            multipartBody
        )
    }

    @JvmStatic
    fun createFile(
        token: String,
        cloudPath: String,
        size: Long,
        blockList: String,
        isDir: Boolean,
        conflictStrategy: String,
        uploadId: String,
        localCreateTime: Long = 0,
        localModificationTime: Long = 0
    ): HttpResult<CreateResult?> {
        val param: HashMap<String, String> = hashMapOf()
        param["method"] = "create"
        param["access_token"] = token
        val body: HashMap<String, String> = hashMapOf()
        body["path"] = cloudPath
        body["size"] = size.toString()
        body["isdir"] = if (isDir) "1" else "0"
        body["block_list"] = blockList
        body["rtype"] = conflictStrategy
        // Unlike precreate, uploadid is always sent here because the commit must name the upload
        // session.
        body["uploadid"] = uploadId
        if (localCreateTime > 0) {
            body["local_ctime"] = localCreateTime.toString()
        }
        if (localModificationTime > 0) {
            body["local_mtime"] = localModificationTime.toString()
        }

        return BaiduBusinessHttpRequest().requestHttpPostSingleData(
            CreateResult::class.java,
            "https://pan.baidu.com",
            "/rest/2.0/xpan/file",
            param,
            body
        )
    }

    /**
     * uploadId from this result feeds each later uploadSlice and createFile call.
     */
    data class PrecreateResult(
        @SerializedName("path")
        val path: String,
        @SerializedName("uploadid")
        val uploadId: String
    )

    data class SliceUploadResult(
        @SerializedName("md5")
        val sliceMd5: String
    )

    /**
     * Gson fills this from the commit response; isdir stays an Int here, while the request sent it
     * as a string.
     */
    data class CreateResult(
        @SerializedName("fs_id")
        val fsId: String,
        @SerializedName("path")
        val path: String,
        @SerializedName("server_filename")
        val serverFilename: String,
        @SerializedName("size")
        val size: Long,
        @SerializedName("ctime")
        val serverCreateTime: Long,
        @SerializedName("mtime")
        val serverModificationTime: Long,
        @SerializedName("isdir")
        val isDir: Int,
    )
}
