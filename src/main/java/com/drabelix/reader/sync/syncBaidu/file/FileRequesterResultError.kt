/*
 * Failure outcome with a code and message, usable as any result type.
 */
package com.drabelix.reader.sync.syncBaidu.file

class FileRequesterResultError constructor(
	val code: Int = 0,
	val message: String = "",
) : FileRequesterResult<Nothing>()
