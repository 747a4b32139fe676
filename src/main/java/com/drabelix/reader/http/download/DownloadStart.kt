/*
 * State sent when a successful response arrives, carrying the length declared in its headers.
 */
package com.drabelix.reader.http.download

class DownloadStart(val totalSize: Long) : DownloadState()
