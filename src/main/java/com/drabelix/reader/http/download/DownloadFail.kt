/*
 * Singleton state reported when the server answers with a non-success status.
 */
package com.drabelix.reader.http.download

object DownloadFail : DownloadState()
