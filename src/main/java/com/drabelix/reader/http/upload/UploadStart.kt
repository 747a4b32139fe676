/*
 * Singleton state sent just before the upload request is executed.
 */
package com.drabelix.reader.http.upload

object UploadStart : UploadState()
