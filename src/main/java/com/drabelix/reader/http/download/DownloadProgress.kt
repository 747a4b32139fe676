/*
 * State holding the percent of the response body read so far, such as 25.0.
 */
package com.drabelix.reader.http.download

class DownloadProgress(val progress: Double) : DownloadState()
