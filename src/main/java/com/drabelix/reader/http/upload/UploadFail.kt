/*
 * Upload state holding a parsed response whose code was not success.
 */
package com.drabelix.reader.http.upload

class UploadFail(val jsonData: JsonData<*>) : UploadState()
