/*
 * Sealed base for file-request outcomes; covariant so Nothing-typed instances fit any T.
 */
package com.drabelix.reader.sync.syncBaidu.file

sealed class FileRequesterResult<out T>
