/*
 * Copies, moves, renames and deletes single paths on Baidu cloud storage and reduces each outcome
 * to one integer error code. Each public method builds a one-element file-list JSON string, sends
 * it through FileOperationRequester with the operation name and a duplicate policy, then returns
 * the first per-file errno, the overall errno when no per-file entry exists, or the HTTP error's
 * code. The object holds no state, so calls are independent.
 */
package com.drabelix.reader.sync.syncBaidu.file

import com.drabelix.reader.http.common.HttpResult
import org.json.JSONArray
import org.json.JSONObject

object BaiduFileManager {

	/*** 文件/文件夹重复文件处理策略 */
	enum class DuplicateStrategy(val token: String) {
		/*** 会进行提示 */
		FAIL("fail"),

		/*** 会新生成副本 */
		NEW_COPY("newcopy"),

		/*** 会选择覆盖 */
		OVERWRITE("overwrite"),

		/*** 会选择跳过 */
		SKIP("skip"),
		;
	}

	/**
	 * Copy and move default to NEW_COPY, so a name clash produces a duplicate rather than a
	 * failure.
	 */
	@JvmStatic
	fun copy(
		token: String,
		srcPath: String,
		destDir: String,
		newName: String = "",
		duplicateStrategy: DuplicateStrategy = DuplicateStrategy.NEW_COPY
	): Int {
		return when (val result = FileOperationRequester.requestFileOperation(
			token,
			FileOperationRequester.FILE_OPERATION_COPY,
			buildFileListString(
				FileOperationRequester.FILE_OPERATION_COPY,
				srcPath,
				destDir,
				newName
			),
			duplicateStrategy.token
		)) {
			is HttpResult.Success -> {
				// Only one path is sent, so the first per-file result is the relevant one; an
				// empty info list falls back to the overall errno.
				val singleResult = result.data.singleResults.firstOrNull()
				singleResult?.resultCode ?: result.data.resultCode
			}

			is HttpResult.Error -> {
				result.code
			}
		}
	}

	@JvmStatic
	fun move(
		token: String,
		srcPath: String,
		destDir: String,
		newName: String = "",
		duplicateStrategy: DuplicateStrategy = DuplicateStrategy.NEW_COPY
	): Int {
		return when (val result = FileOperationRequester.requestFileOperation(
			token,
			FileOperationRequester.FILE_OPERATION_MOVE,
			buildFileListString(
				FileOperationRequester.FILE_OPERATION_MOVE,
				srcPath,
				destDir,
				newName
			),
			duplicateStrategy.token
		)) {
			is HttpResult.Success -> {
				val singleResult = result.data.singleResults.firstOrNull()
				singleResult?.resultCode ?: result.data.resultCode
			}

			is HttpResult.Error -> {
				result.code
			}
		}
	}

	@JvmStatic
	fun rename(
		token: String,
		srcPath: String,
		newName: String,
		duplicateStrategy: DuplicateStrategy = DuplicateStrategy.NEW_COPY
	): Int {
		return when (val result = FileOperationRequester.requestFileOperation(
			token,
			FileOperationRequester.FILE_OPERATION_RENAME,
			buildFileListString(
				FileOperationRequester.FILE_OPERATION_RENAME,
				srcPath,
				newName = newName
			),
			duplicateStrategy.token,
		)) {
			is HttpResult.Success -> {
				val singleResult = result.data.singleResults.firstOrNull()
				singleResult?.resultCode ?: result.data.resultCode
			}

			is HttpResult.Error -> {
				result.code
			}
		}
	}

	@JvmStatic
	fun delete(
		token: String,
		srcPath: String
	): Int {
		// Delete has no destination, but ondup is still sent, so SKIP is passed.
		return when (val result = FileOperationRequester.requestFileOperation(
			token,
			FileOperationRequester.FILE_OPERATION_DELETE,
			buildFileListString(FileOperationRequester.FILE_OPERATION_DELETE, srcPath),
			DuplicateStrategy.SKIP.token
		)) {
			is HttpResult.Success -> {
				val singleResult = result.data.singleResults.firstOrNull()
				singleResult?.resultCode ?: result.data.resultCode
			}

			is HttpResult.Error -> {
				result.code
			}
		}
	}

	/**
	 * Delete takes a bare path, e.g. ["/a.txt"]; other operations take an object, e.g.
	 * [{"path":"/a.txt","dest":"/b","newname":"c.txt"}], with dest and newname left out when
	 * empty, so rename sends only path and newname.
	 */
	private fun buildFileListString(
		operation: String,
		srcPath: String,
		destDir: String = "",
		newName: String = ""
	): String {
		return JSONArray().apply {
			if (operation == FileOperationRequester.FILE_OPERATION_DELETE) {
				put(srcPath)
			} else {
				put(
					JSONObject().also {
						it.put("path", srcPath)
						if (destDir.isNotEmpty()) {
							it.put("dest", destDir)
						}
						if (newName.isNotEmpty()) {
							it.put("newname", newName)
						}
					}
				)
			}
		}.toString()
	}
}
