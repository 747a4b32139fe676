/*
 * Upload state holding a parsed response whose code equalled success.
 */
package com.drabelix.reader.http.upload

class UploadSuccess(val jsonData: JsonData<*>) : UploadState()
