/*
 * Final state carrying the written file once the copy loop has finished.
 */
package com.drabelix.reader.http.download

import java.io.File

class DownloadSuccess(val file: File) : DownloadState()
