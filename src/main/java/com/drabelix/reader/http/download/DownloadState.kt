/*
 * Sealed root of the states that FileDownload reports through its callback.
 */
package com.drabelix.reader.http.download

sealed class DownloadState
