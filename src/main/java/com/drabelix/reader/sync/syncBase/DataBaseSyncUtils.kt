/*
 * Turns database lists into JSON and back for upload. A list is written as a JSON file in
 * FileConfig.filesDir, named after its element type. A file or string is parsed back into a list
 * through GsonUtils.
 */
package com.drabelix.reader.sync.syncBase

import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.util.GsonUtils
import com.google.gson.Gson

import java.io.File
import java.io.FileWriter
import java.io.PrintWriter

/**
 * 数据库的同步生成的文件，给百度上传使用
 */
object DataBaseSyncUtils {

    /**
     * 根据数据库中的列表创建json文件
     */
    inline fun <reified T> createJsonFileByDatabaseList(
        list: List<T>
    ): File?{
        val fileName = T::class.java.simpleName + ".json"
        // Book lists are renamed to SyncUtils.bookSyncJson, and any other type keeps its class
        // name, so a list of a type named Pdf is written to Pdf.json.
        val syncFileName = if (fileName == "Book.json") SyncUtils.bookSyncJson else fileName
        val jsonFilePath = FileConfig.filesDir + syncFileName
        var jsonFile : File? = null
        try {
            // use closes the writer even when writing fails. Any exception is printed and null is
            // returned, so callers must handle a missing file.
            PrintWriter(FileWriter(jsonFilePath)).use { it.write(Gson().toJson(list)) }
            jsonFile = File(jsonFilePath)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return jsonFile
    }

    /**
     * 根据json文件获取同步操作的数据库对象数组
     */
    inline fun <reified T>getListByFile(file:File,clazz:Class<T>):List<T>{
        val fileListStr = file.readText()
        return GsonUtils.jsonStringToList(fileListStr,clazz)
    }

    inline fun <reified T>getListByString(string:String,clazz:Class<T>):List<T>{
        return GsonUtils.jsonStringToList(string,clazz)
    }
}
