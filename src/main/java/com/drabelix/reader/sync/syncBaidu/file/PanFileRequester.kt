/*
 * Fetches file listings, file ids, metadata and download links from the Baidu Pan REST API and
 * wraps each outcome in HttpResult or FileRequesterResult. getDLinkByFileName chains the calls: it
 * lists the file's parent directory, takes the fs id of the non-directory entry whose path
 * matches, then asks the metadata endpoint for that id with the link enabled. listFilesByDir and
 * getFileMetaByFsIds each get a token from a new BaiduOauthManager and reject a null or blank one
 * with code 111. listFilesByRecursivePaging instead takes its token as an argument and loops over
 * pages. A failure from an earlier step is returned as is, only recast.
 */
package com.drabelix.reader.sync.syncBaidu.file

import com.drabelix.reader.http.common.HttpResult
import com.drabelix.reader.sync.syncBaidu.BaiduBusinessHttpRequest
import com.drabelix.reader.sync.syncBaidu.data.PanFile
import com.drabelix.reader.sync.syncBaidu.data.PanFileMetaResponse
import com.drabelix.reader.sync.syncBaidu.data.PanFilePagingResponse
import com.drabelix.reader.sync.syncBaidu.data.PanFileResponse
import com.drabelix.reader.sync.syncBaidu.oauth.BaiduOauthManager
import com.drabelix.reader.sync.syncBaidu.oauth.UserInfoResultError
import com.drabelix.reader.sync.syncBaidu.oauth.UserInfoResultSuccess

import kotlin.jvm.JvmStatic

object PanFileRequester {
    /**
     * Compared with PanFile.isDir so that only file entries, not folders, can match a name.
     */
    private const val FILE_LIST_NOT_DIR = 0
    private const val FILE_LIST_ALL_START_DEFAULT = 0
    private const val FILE_LIST_ALL_LIMIT_MAX = 1000
    /**
     * The hasMore value that means another page follows.
     */
    private const val FILE_LIST_ALL_HAS_MORE = 1

    const val ERROR_CODE_ACCESS_NO_PERMISSIONS = -7
    /**
     * Returned by the lookups below whenever no matching entry, fs id or link is found.
     */
    const val ERROR_CODE_FILE_OR_DIR_IS_NOT_EXIST = -9

    /**
     * 注意這裡的遞迴是分頁遞迴的,
     * 也就是對於一個分頁來說,只有當你把他遞迴完,拿到回撥的資料之前,才會繼續下一個分頁的遞迴
     * */
    suspend fun listFilesByRecursivePaging(
        token: String,
        path: String = "/",
        isRecursive: Boolean,
        start: Int = FILE_LIST_ALL_START_DEFAULT,
        limit: Int = FILE_LIST_ALL_LIMIT_MAX,
    ): HttpResult<List<PanFile>> {
        // Declared outside the loop so that both the while condition and the final cast can read
        // the last page.
        var result: HttpResult<PanFilePagingResponse>
        var cursor = start
        val allFile = mutableListOf<PanFile>()
        do {
            result = listFiles(token, path, isRecursive, cursor, limit)
            when (result) {
                is HttpResult.Success -> {
                    val resp = result.data
                    val fileList = resp.list
                    allFile.addAll(fileList)
                    // The next start comes from the server's cursor, not from start + limit; for
                    // example, a first call with start 0 whose reply has cursor 1000 makes the
                    // next request start at 1000.
                    cursor = resp.cursor
                }
                is HttpResult.Error -> {
                    // One failing page discards all pages gathered so far; only the sessionId and
                    // code are carried over.
                    return HttpResult.Error(result.sessionId, result.code)
                }
            }
        } while ((result as? HttpResult.Success)?.data?.hasMore == FILE_LIST_ALL_HAS_MORE)
        // This cast cannot fail, because the Error branch has already returned from inside the
        // loop.
        val lastPage = result as HttpResult.Success
        // The sessionId and code are taken from the last page alone, while the list holds every
        // page in order.
        return HttpResult.Success(lastPage.sessionId, lastPage.code, allFile)
    }

    /**
     * 多媒体文件列表获取
     * */
    @JvmStatic
    private fun listFiles(
        token: String,
        path: String = "/",
        isRecursive: Boolean,
        start: Int = 0,
        limit: Int = FILE_LIST_ALL_LIMIT_MAX,
    ): HttpResult<PanFilePagingResponse> {
        // Every parameter goes out as a query string: recursion is sent as "1" or "0", and results
        // are ordered by name.
        val map = hashMapOf<String, String>()
        map["method"] = "listall"
        map["access_token"] = token
        map["path"] = path
        map["recursion"] = if (isRecursive) "1" else "0"
        map["start"] = start.toString()
        map["limit"] = limit.toString()
        map["order"] = "name"
        val result = BaiduBusinessHttpRequest().requestHttpGetSingleData(
            PanFilePagingResponse::class.java,
            "https://pan.baidu.com",
            "/rest/2.0/xpan/multimedia",
            map
        )
        return result
    }

    suspend fun getDLinkByFileName(fileName: String): FileRequesterResult<String> {
        val fsIdResult = getFsIdByFileName(fileName)
        // Any non-success result is passed back unchanged, only recast to the String result type.
        if (fsIdResult !is FileRequesterResultSuccess) return fsIdResult as FileRequesterResult<String>
        // A success that carries no fs id is still reported as error -9.
        val fsId = fsIdResult.data ?: return FileRequesterResultError(
            ERROR_CODE_FILE_OR_DIR_IS_NOT_EXIST,
            "can not find this file ,the file relator is $fileName"
        )
        val dlinkResult = getDlinkByFileFsId(fsId)
        if (dlinkResult is FileRequesterResultSuccess) {
            // A null dLink in an otherwise successful metadata reply also becomes -9.
            return FileRequesterResultSuccess(
                dlinkResult.data ?: return FileRequesterResultError(
                    ERROR_CODE_FILE_OR_DIR_IS_NOT_EXIST,
                    "can not find this file ,the file relator is $fileName"
                )
            )
        }
        return dlinkResult
    }

    private suspend fun getFsIdByFileName(fileName: String): FileRequesterResult<Long> {
        // For example, "/books/a.epub" gives dir "/books" and "a.epub" with no slash gives "/";
        // only that one directory is listed.
        val dir = fileName.substringBeforeLast("/", "/") // 參數2是預設值, 只有當參數1未找到時才啟用
        val listFilesResult = listFilesByDir(dir)
        if (listFilesResult is FileRequesterResultSuccess) {
            // Only entries whose isDir equals FILE_LIST_NOT_DIR and whose path equals fileName
            // exactly are kept, so fileName must be the full path.
            val fs: List<Long> =
                listFilesResult.data?.list?.filter { it.isDir == FILE_LIST_NOT_DIR && it.path == fileName }
                    ?.map { it.fsId } ?: return FileRequesterResultError(
                    ERROR_CODE_FILE_OR_DIR_IS_NOT_EXIST,
                    "can not find this file ,the file relator is $fileName"
                )
            // If several entries match, the first one in the listing wins.
            if (fs.isNotEmpty()) {
                return FileRequesterResultSuccess(fs[0])
            }
        } else {
            return listFilesResult as FileRequesterResult<Long>
        }
        // Reached when the listing succeeded but no file entry had exactly this path.
        return FileRequesterResultError(
            ERROR_CODE_FILE_OR_DIR_IS_NOT_EXIST,
            "can not find this file ,the file relator is $fileName"
        )
    }

    private suspend fun getDlinkByFileFsId(fsId: Long): FileRequesterResult<String> {
        // Asks for metadata on a single id with the download link switched on.
        val fileMetaResult = getFileMetaByFsIds(listOf(fsId), true)
        if (fileMetaResult is FileRequesterResultSuccess) {
            val metaList = fileMetaResult.data?.list
            return if (!metaList.isNullOrEmpty()) {
                // Only the first entry is read; its dLink may be null, which getDLinkByFileName
                // turns into -9.
                FileRequesterResultSuccess(metaList[0].dLink)
            } else {
                // An empty or missing list yields an error built with its default arguments.
                FileRequesterResultError()
            }
        } else {
            return fileMetaResult as FileRequesterResult<String>
        }
    }

    /**
     * 获取文件信息
     */
    suspend fun listFilesByDir(dir: String): FileRequesterResult<PanFileResponse> {
        // A fresh manager and token lookup on every call, so nothing is cached here.
        val baiduOauthManager = BaiduOauthManager()
        return when (val tokenResult = baiduOauthManager.getToken()) {
            is UserInfoResultSuccess -> {
                // A null token is turned into a blank one so that both cases fail with code 111.
                val token = tokenResult.data?:""
                if(token.isBlank()){
                    return FileRequesterResultError(
                        111,
                        "token fail"
                    )
                }
                // The directory is sent exactly as given, with folder set to "0".
                return when (val result = BaiduBusinessHttpRequest().requestHttpGetSingleData(
                    PanFileResponse::class.java,
                    "https://pan.baidu.com",
                    "/rest/2.0/xpan/file",
                    hashMapOf<String, String>().apply {
                        put("method", "list")
                        put("access_token", token)
                        put("dir", dir)
                        put("folder", "0")
                    }
                )) {
                    is HttpResult.Success -> FileRequesterResultSuccess(result.data)
                    is HttpResult.Error -> FileRequesterResultError(
                        result.code,
                        result.message
                    )
                }
            }
            is UserInfoResultError -> FileRequesterResultError(
                tokenResult.code,
                tokenResult.message
            )
        }
    }

    /**
     * 多媒体文件元数据
     */
    suspend fun getFileMetaByFsIds(
        fsIds: List<Long>,
        needDLink: Boolean
    ): FileRequesterResult<PanFileMetaResponse> {
        val baiduOauthManager = BaiduOauthManager()
        return when (val tokenResult = baiduOauthManager.getToken()) {
            is UserInfoResultSuccess -> {
                val token = tokenResult.data?:""
                if(token.isBlank()){
                    return FileRequesterResultError(
                        111,
                        "token fail"
                    )
                }
                return when (val result = BaiduBusinessHttpRequest().requestHttpGetSingleData(
                    PanFileMetaResponse::class.java,
                    "https://pan.baidu.com",
                    "/rest/2.0/xpan/multimedia",
                    hashMapOf<String, String>().apply {
                        put("method", "filemetas")
                        put("access_token", token)
                        // Kotlin's list toString builds the value, so listOf(123L, 456L) is sent
                        // as "[123, 456]".
                        put("fsids", fsIds.toString())
                        // Set to "1" only when needDLink is true; getDlinkByFileFsId always asks
                        // for it.
                        put("dlink", if (needDLink) "1" else "0")
                    }
                )) {
                    is HttpResult.Success -> FileRequesterResultSuccess(result.data)
                    is HttpResult.Error -> FileRequesterResultError(
                        result.code,
                        result.message
                    )
                }
            }
            is UserInfoResultError -> FileRequesterResultError(
                tokenResult.code,
                tokenResult.message
            )
        }
    }
}
