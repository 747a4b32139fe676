/*
 * Closed set of upload states that callbacks can match exhaustively.
 */
package com.drabelix.reader.http.upload

sealed class UploadState
