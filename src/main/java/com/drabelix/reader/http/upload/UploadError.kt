/*
 * Stateless signal that an upload ended with an HTTP or exception failure.
 */
package com.drabelix.reader.http.upload

object UploadError : UploadState()
