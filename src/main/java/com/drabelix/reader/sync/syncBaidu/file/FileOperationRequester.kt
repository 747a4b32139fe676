/*
 * Sends one Baidu cloud file-manager request and parses the JSON reply into FilesOperationResult,
 * which BaiduFileManager reduces to an error code.
 */
package com.drabelix.reader.sync.syncBaidu.file

import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest
import com.google.gson.annotations.SerializedName

internal object FileOperationRequester {

	/**
	 * These strings go into the opera query parameter; BaiduFileManager also compares against
	 * FILE_OPERATION_DELETE to choose the file-list format.
	 */
	const val FILE_OPERATION_COPY = "copy"
	const val FILE_OPERATION_MOVE = "move"
	const val FILE_OPERATION_RENAME = "rename"
	const val FILE_OPERATION_DELETE = "delete"

	internal data class SingleFileOperationResult constructor(
		/*** 单个文件操作的错误码 */
		@SerializedName("errno") val resultCode: Int,

		/*** 文件或目录的服务器路径，UTF-8编码 */
		@SerializedName("path") val path: String,
	)

	internal data class FilesOperationResult constructor(
		/*** 整体操作的错误码 */
		@SerializedName("errno") val resultCode: Int,

		/*** 每个文件的操作结果 */
		@SerializedName("info") val singleResults: List<SingleFileOperationResult>,
	)

	@JvmStatic
	fun requestFileOperation(
		token: String,
		operation: String,
		fileList: String,
		duplicateStrategy: String
	): HttpResult<FilesOperationResult> {
		/**
		 * A new request object is made per call; method, token and operation travel in the query
		 * string, while the file list, duplicate policy and a fixed async flag of 1 go in the POST
		 * form body.
		 */
		return BaiduBusinessHttpRequest()
			.requestHttpPostSingleData(
				master = FilesOperationResult::class.java,
				host = "https://pan.baidu.com",
				url = "/rest/2.0/xpan/file",
				queryMap = hashMapOf(
					"method" to "filemanager",
					"access_token" to token,
					"opera" to operation
				),
				formDataMap = hashMapOf(
					"async" to "1",
					"filelist" to fileList,
					"ondup" to duplicateStrategy
				)
			)
	}
}
