/*
 * Upload state carrying one progress value from the request body wrapper.
 */
package com.drabelix.reader.http.upload

class UploadProgress(val progress: Double) : UploadState()
