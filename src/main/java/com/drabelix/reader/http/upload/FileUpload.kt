/*
 * Uploads book files and their covers as one multipart POST and reports its progress through an
 * optional UploadState callback. bookFileUpload writes the whole info list as JSON, then adds to
 * each entry the file and cover found under its fileMd5 key. It wraps the body for progress and
 * posts it to the configured upload server. The callback receives UploadStart, then progress
 * values, then Success, Fail or Error. Which one is decided by the HTTP status, the envelope code
 * or a thrown exception.
 */
package com.drabelix.reader.http.upload

import com.drabelix.reader.config.Preferences
import com.drabelix.reader.http.OkHttpUtils
import com.drabelix.reader.http.common.ProgressRequestBody
import com.drabelix.reader.http.request.BookFileUploadRequest
import com.drabelix.reader.util.MimeUtils
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

class FileUpload {

    suspend fun bookFileUpload(
        bookFileUploadRequest: BookFileUploadRequest,
        uploadUpload: ((UploadState) -> Unit)?=null
    ) {
        val bookFileInfoList = bookFileUploadRequest.bookFileInfoList
        val files = bookFileUploadRequest.files
        val covers =  bookFileUploadRequest.covers

        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("bookFileInfoList",  Gson().toJson(bookFileInfoList))

        // An entry with no file or cover in the maps omits that part, and duplicate fileMd5
        // entries add the same parts twice; the parts are tied to the JSON list only by fileMd5
        // used as their filename.
        bookFileInfoList.forEach { bookFileInfo ->
            val file = files[bookFileInfo.fileMd5]

            file?.let {
                val fileRequestBody = file.asRequestBody(bookFileInfo.mimeType.mime.toMediaType())
                requestBody.addFormDataPart("files", bookFileInfo.fileMd5, fileRequestBody)
            }

            val cover = covers[bookFileInfo.fileMd5]
            cover?.let {

                // A cover whose image type is not recognised gets a null media type instead of
                // failing the upload.
                val coverRequestBody = cover.asRequestBody(
                    MimeUtils.getImgMimeType(cover.path)?.toMediaTypeOrNull()
                )
                requestBody.addFormDataPart("covers", bookFileInfo.fileMd5, coverRequestBody)
            }
        }

        val body = requestBody.build()

        //进度回调
        val multipartBody = ProgressRequestBody(body).apply { progressListener = { progress -> uploadUpload?.let {  it(UploadProgress(progress)) }} }

        val request = Request.Builder()
            .url(Preferences.serverUploadUrl + "/api/v1/pub/file/book/upload")
            .post(multipartBody)
            .build()
        try {
            uploadUpload?.let { it(UploadStart) }

            OkHttpUtils.client.newCall(request).execute().use {

                if (it.isSuccessful) {
                    val apiResultStr = it.body?.string()
                    // Parsed without a type argument, so data holds Gson's generic maps or lists;
                    // a null body throws on the code check and is reported as UploadError.
                    val apiResult = Gson().fromJson<JsonData<*>>(apiResultStr,  JsonData::class.java)

                    if (apiResult.code == JsonData.SUCCESS_CODE) {
                        uploadUpload?.let { callback->callback(UploadSuccess(apiResult))  }
                    } else {
                        uploadUpload?.let { callback->callback(UploadFail(apiResult))  }
                    }
                } else {
                    uploadUpload?.let { callback-> callback(UploadError)  }
                }
            }
        } catch (e: Exception) {
            uploadUpload?.let { callback-> callback(UploadError)  }
        }
    }
}
