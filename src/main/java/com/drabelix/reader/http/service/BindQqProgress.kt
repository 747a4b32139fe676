/*
 * Upload progress callback: every invocation wraps the Double it receives in UploadProgress.
 */
package com.drabelix.reader.http.service

import com.drabelix.reader.http.upload.UploadProgress
import com.drabelix.reader.http.upload.UploadState

/**
 * 上传进度
 */
class BindQqProgress : (Double) -> Unit {
    override fun invoke(progress: Double) {
        val state : UploadState = (UploadProgress(progress))
    }
}
