/*
 * Singleton state with no data, one of the sealed DownloadState cases.
 */
package com.drabelix.reader.http.download

object DownloadNone : DownloadState()
