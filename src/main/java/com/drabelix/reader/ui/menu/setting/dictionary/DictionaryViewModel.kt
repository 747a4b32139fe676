/*
 * Keeps the dictionary list shown in settings and handles importing, deleting and querying
 * dictionaries. Imports unpack a zip or copy an mdx file into a folder named after the source
 * file's MD5, check the MDict version, and store a row marked CREATE; deletes mark the row DELETE
 * and remove the folder. The LiveData list is rebuilt by initDictionaryList,
 * removeDictionaryFormList and addDictionaryToList, and each of them puts
 * Dictionary.onlineDictionary last. A query either calls TranslationService or reads the mdx file,
 * then inlines resources from the mdd file as data URIs. Each MDict must be initialised with
 * initMDict before it is read and is released with closeMDict.
 */
package com.drabelix.reader.ui.menu.setting.dictionary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.base.utils.Zip4jUtils
import com.drabelix.libdictionary.MDict
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Dictionary
import com.drabelix.reader.db.model.TranslationText
import com.drabelix.reader.http.entity.RequestError
import com.drabelix.reader.http.entity.RequestSuccess
import com.drabelix.reader.http.service.TranslationService
import com.drabelix.reader.util.AppUtils
import com.drabelix.reader.util.Md5Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import timber.log.Timber

class DictionaryViewModel : ViewModel() {

    /**
     * Backing list for dictionaryList, written with setValue, so every write must run on the main
     * thread.
     */
    val _dictionaryList = MutableLiveData<List<Dictionary>>()

    val dictionaryList: LiveData<List<Dictionary>>
        get() = _dictionaryList



    /**
     * 将自定义排序的词典列表的排序进行更新并写入数据库
     */
    fun updateDictionarySort(dictionaries: List<Dictionary>) {
        // Sort values start at 1: a list [A, B, C] gets sort 1, 2 and 3. The objects passed in are
        // changed in place, then the whole list is written back in one DAO call.
        viewModelScope.launch(Dispatchers.IO) {
            dictionaries.forEachIndexed { index, dictionary ->
                dictionary.sort = index + 1
            }
            BookDatabase.database.dictionaryDao().insertDictionaryList(dictionaries)
        }
    }

    /**
     * Reads the rows on IO and then moves to Main to publish them, because LiveData.value may only
     * be set on the main thread.
     */
    fun initDictionaryList() {
        viewModelScope.launch(Dispatchers.IO) {
            // The online dictionary is appended last, after the sorted local entries. Rows marked
            // deleted stay out; a stored online row (toggled, renamed or moved) only lends its state.
            val stored = BookDatabase.database.dictionaryDao().getAllDictionary().filter { it.operate.type != OperateType.DELETE }
            // This changes the shared Dictionary.onlineDictionary object in place, so every holder
            // of that object sees the stored use, name and sort.
            stored.find { it.fileMD5 == Dictionary.onlineDictionaryMD5 }?.let { Dictionary.onlineDictionary.apply { use = it.use; dictionaryName = it.dictionaryName; sort = it.sort } }
            val dictionaryList = stored.filter { it.fileMD5 != Dictionary.onlineDictionaryMD5 }+Dictionary.onlineDictionary//将在线词典放在列表最后
            withContext(Dispatchers.Main) {
                _dictionaryList.value = dictionaryList
            }
        }
    }

    /**
     * Uses setValue directly, so it must be called on the main thread. It changes only the
     * in-memory list and leaves the database as it is. Entries are matched by fileMD5. The online
     * entry is dropped and added back so it stays last, and a null list leaves only the online
     * entry.
     */
    fun removeDictionaryFormList(dictionary: Dictionary) {
        val mutableList = dictionaryList.value?.filter { localDictionary ->
            localDictionary.fileMD5 != dictionary.fileMD5 && localDictionary.fileMD5 != "onlineDictionary"
        } ?: emptyList()
        _dictionaryList.value = mutableList + Dictionary.onlineDictionary
    }

    /**
     * Writes one row on IO. The LiveData list is not refreshed, so callers that need the new state
     * must update it themselves.
     */
    fun updateDictionary(dictionary: Dictionary) {
        viewModelScope.launch(Dispatchers.IO) {
            BookDatabase.database.dictionaryDao().insertDictionaryList(listOf(dictionary))
        }
    }

    /**
     * Puts the new entry first and skips any existing entry with the same fileMD5, so importing
     * again does not show a duplicate. For example, [A, B, online] plus C gives [C, A, B, online],
     * and adding A again gives [A, B, online].
     */
    fun addDictionaryToList(dictionary: Dictionary){
        val mutableList = mutableListOf(dictionary).apply {
            dictionaryList.value?.forEach {
                if(it.fileMD5!=dictionary.fileMD5 && it.fileMD5!="onlineDictionary"){
                    add(it)
                }
            }
        }
        _dictionaryList.value = mutableList + Dictionary.onlineDictionary
    }

    /**
     * The folder name is the MD5 of the zip, so importing the same zip again unpacks into the same
     * folder. The callback is always run on Main.
     */
    fun importDictionaryZip(zipFile: File,optionResult:(OptionResult<Dictionary>)->Unit){
        viewModelScope.launch(Dispatchers.IO) {
            val zipFileMd5 = Md5Utils.getMd5String(zipFile)
            val dictionaryFilePath = FileConfig.dictionaryDir+zipFileMd5+"/"
            val dictionaryDir = File(dictionaryFilePath)
            if(!dictionaryDir.exists())
                dictionaryDir.mkdirs()

            Timber.d("字典文件路径为:$dictionaryFilePath")

            // The zip is kept after unpacking. Only the top level of dictionaryDir is searched,
            // because listFiles is not recursive, so an mdx file nested in a subfolder of the zip
            // is not found.
            Zip4jUtils.unzip(dictionaryDir, zipFile, deleteSource = false)

            val mdxFile = dictionaryDir.listFiles()?.find {
                it.extension.equals("mdx",true)
            }
            if(mdxFile == null){
                withContext(Dispatchers.Main){
                    optionResult.invoke(OptionError(message = "压缩包不包含mdx格式的字典文件"))
                }
                // The half-imported folder is removed after the error has been reported, so no
                // partial dictionary is left on disk.
                dictionaryDir.deleteRecursively()
                return@launch
            }

            val mDictMdxFile = MDict().apply {
                initMDict(mdxFile)
            }
            // The range is inclusive: version 2.0 is accepted and 3.0 is rejected. The file is
            // closed before returning on both paths.
            if(mDictMdxFile.version !in (0F .. 2.0F)){
                mDictMdxFile.closeMDict()
                withContext(Dispatchers.Main){
                    optionResult.invoke(OptionError(message = "不支持的字典版本"))
                }
                dictionaryDir.deleteRecursively()
                return@launch
            }
            mDictMdxFile.closeMDict()
            // The mdd file is optional, and without it only the mdx data is stored.
            val mddFile = dictionaryDir.listFiles()?.find {
                it.extension.equals("mdd",true)
            }
            if (mddFile!=null){
                val mDictMddFile = MDict().apply {
                    initMDict(mddFile)
                }
                //提取mdd文件内的js和css资源
                var position = 0//资源在mdd文件中的全局序号
                // Each word block is parsed in order, and its keys are walked in the same order
                // they hold in the mdd file.
                mDictMddFile.infoWordBlockList.mapIndexed { index, infoWordBlock ->
                    mDictMddFile.parseWordContentByBlockId(index,infoWordBlock)
                }.forEach { contentWordBlock ->
                    contentWordBlock.wordsByteArrayList.forEach { byteArray ->
                        val path = String(byteArray,mDictMddFile.charset)
                        Timber.d("文件路径为:$path")
                        if(path.endsWith(".js",true) || path.endsWith(".css",true)){
                            // MDD keys start with a backslash, so it is stripped before joining.
                            // Inner backslashes become slashes, so "\css\a.css" becomes
                            // dictionaryFilePath + "css/a.css".
                            val file = File(dictionaryFilePath+path.removePrefix("\\").replace("\\","/"))
                            // Keys whose resolved path would leave dictionaryDir, for example one
                            // containing "..", are skipped rather than written.
                            if(isFileInsideDir(dictionaryDir,file)){
                                file.parentFile?.mkdirs()
                                mDictMddFile.saveMeanFileByPosition(position,file)
                            }
                        }
                        // position counts every key, not only the js and css ones, because
                        // saveMeanFileByPosition addresses entries by their global index. Counting
                        // only the matches would save the wrong entry.
                        position++
                    }
                }
                mDictMddFile.closeMDict()
            }

            // The title is read from the mdx after its file was closed. A null or blank title,
            // such as "  ", falls back to the mdx file name without its extension.
            val dictionaryTitle = mDictMdxFile.title ?: mdxFile.nameWithoutExtension
            val finalDictionaryTitle = if(dictionaryTitle.trim().isEmpty())
                mdxFile.nameWithoutExtension else dictionaryTitle

            val dictionary = Dictionary(
                fileMD5 = zipFileMd5,
                filePath = dictionaryFilePath.removePrefix(FileConfig.filesDir),
                dictionaryName = finalDictionaryTitle,
                operate = Operate(
                    type = OperateType.CREATE//设置为新增状态用于同步
                )
            )
            // The row is stored before the success callback, so the caller can rely on it being in
            // the database.
            BookDatabase.database.dictionaryDao().insertDictionaryList(listOf(dictionary))
            withContext(Dispatchers.Main){
                optionResult.invoke(OptionSuccess(dictionary))
            }
        }
    }

    /**
     * Same flow as importDictionaryZip, but only the mdx file is copied, so an entry imported this
     * way has no mdd resources. The MD5 is taken from the mdx file itself.
     */
    fun importDictionaryMdx(mdxFile: File,optionResult:(OptionResult<Dictionary>)->Unit){
        viewModelScope.launch(Dispatchers.IO) {
            val zipFileMd5 = Md5Utils.getMd5String(mdxFile)
            val dictionaryFilePath = FileConfig.dictionaryDir+zipFileMd5+"/"
            val dictionaryDir = File(dictionaryFilePath)
            if(!dictionaryDir.exists())
                dictionaryDir.mkdirs()

            val targetFile = File(dictionaryFilePath+mdxFile.name)
            // A copy already in the folder is replaced.
            if (targetFile.exists())
                targetFile.delete()
            targetFile.createNewFile()
            mdxFile.inputStream().use { input->
                targetFile.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            //判断字典文件的版本是否受支持
            val mDict = MDict().apply {
                initMDict(targetFile)
            }
            // The same inclusive range from 0 to 2.0 as the zip import.
            if((mDict.version in (0F .. 2.0F))){
                mDict.closeMDict()

                val dictionaryTitle = mDict.title ?: mdxFile.nameWithoutExtension
                val finalDictionaryTitle = if(dictionaryTitle.trim().isEmpty())
                    mdxFile.nameWithoutExtension else dictionaryTitle

                val dictionary = Dictionary(
                    fileMD5 = zipFileMd5,
                    filePath = dictionaryFilePath.removePrefix(FileConfig.filesDir),
                    dictionaryName = finalDictionaryTitle,
                    operate = Operate(
                        type = OperateType.CREATE//设置为新增状态用于同步
                    )
                )
                BookDatabase.database.dictionaryDao().insertDictionaryList(listOf(dictionary))
                withContext(Dispatchers.Main){
                    optionResult.invoke(OptionSuccess(dictionary))
                }
            }else{
                mDict.closeMDict()
                withContext(Dispatchers.Main){
                    optionResult.invoke(OptionError(message = "不支持的字典版本"))
                }
                // When the version is rejected, the folder holding the copied mdx is removed.
                dictionaryDir.deleteRecursively()
            }
        }
    }

    /**
     * 删除词典
     */
    fun deleteDictionary(dictionary:Dictionary?,optionResult: (OptionResult<Dictionary>) -> Unit){
        // The null and online cases call back at once on the caller's thread. Otherwise the
        // callback runs on Main after the IO work.
        if (dictionary==null){
            optionResult.invoke(OptionError(message = "不存在此词典"))
            return
        }
        // The online entry has no files of its own: its empty filePath is the whole filesDir.
        if (dictionary.fileMD5 == Dictionary.onlineDictionaryMD5){
            optionResult.invoke(OptionError(message = "在线翻译不能删除"))
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            // Soft delete: the row is kept with a DELETE marker, which initDictionaryList filters
            // out, while the files are removed. The object passed in is changed in place.
            dictionary.apply {
                operate = Operate(type = OperateType.DELETE)
            }
            BookDatabase.database.dictionaryDao().insertDictionaryList(listOf(dictionary))
            val fileDir = File(FileConfig.filesDir + dictionary.filePath)
            if(fileDir.exists()){
                fileDir.deleteRecursively()
            }
            withContext(Dispatchers.Main){
                optionResult.invoke(OptionSuccess(dictionary))
            }
        }
    }

    /**
     * Runs on the caller's thread and uses relativeBasePath as the dictionary folder. With no mdd
     * file it reports success with null rather than an error.
     */
    fun getSoundByteArrayByInput(dictionary: Dictionary,input:String,optionResult: (OptionResult<ByteArray?>) -> Unit){
        val mddFile = File(dictionary.relativeBasePath).listFiles()?.find {
            it.extension.equals("mdd",true)
        }
        if(mddFile == null){
            optionResult.invoke(OptionSuccess(null))
            return
        }
        val mddMDict = MDict().apply {
            initMDict(mddFile)
        }
        // The input is looked up as given, without the processText step used for mdx lookups.
        val meanByteArray = mddMDict.parseMeanContentByteArrayByPosition(mddMDict.lookUp(input))
        optionResult.invoke(OptionSuccess(meanByteArray))
        // The mdd file is closed only after the callback has run, so the callback runs while the
        // file is still open.
        mddMDict.closeMDict()
    }

    /**
     * 根据用户输入在词典中查询并返回解析好的Jsoup文档
     */
    fun findDocumentByInput(dictionary: Dictionary,input:String,optionResult:(OptionResult<Pair<Dictionary, Document?>>)->Unit){
        // A dictionary switched off in the dictionary manager is not looked up.
        if (!dictionary.use){
            optionResult.invoke(OptionError(message = "词典${dictionary.dictionaryName}已停用"))
            return
        }
        // The online entry is recognised by this literal fileMD5, the same literal the list
        // methods filter on.
        if(dictionary.fileMD5 == "onlineDictionary"){
            viewModelScope.launch(Dispatchers.IO) {
                val translationService = TranslationService()
                val requestResult = translationService.getTranslationText(input)
                withContext(Dispatchers.Main){
                    when(requestResult){
                        is RequestSuccess<TranslationText>->{
                            // Builds a document with one paragraph. html() parses the translated
                            // text as markup, and a null result or null targetText shows the
                            // fallback message instead.
                            val document = Document("")
                            document.body().appendElement("p")
                                .html(requestResult.data?.targetText?:"未获取到有效翻译")
                            optionResult.invoke(OptionSuccess(dictionary to document))
                        }
                        is RequestError->{
                            optionResult.invoke(OptionError(message = requestResult.message))
                        }
                    }
                }
            }
        }else{
            // The local branch runs on the caller's thread, and every callback below is called
            // from within it.
            val mdxFile = File(dictionary.relativeBasePath).listFiles()?.find {
                it.extension.equals("mdx",true)
            }
            if (mdxFile == null){
                optionResult.invoke(OptionError(message = "找不到词典${dictionary.dictionaryName}的文件数据"))
                return
            }
            val mDict = MDict().apply {
                initMDict(mdxFile)
            }
            //利用MDX文件进行查询
            val mdxMean = mDict.parseMeanStringByPosition(mDict.lookUp(mDict.processText(input)))
            if(mdxMean == null){
                // A missing word is reported as success with a null document, which keeps it apart
                // from the error for missing files.
                optionResult.invoke(OptionSuccess(dictionary to null))
            }else{
                val htmlDocument = Jsoup.parse(mdxMean)
                //判断是否存在mdd文件
                val mddFile = File(dictionary.relativeBasePath).listFiles()?.find {
                    it.extension.equals("mdd",true)
                }
                if (mddFile == null){
                    optionResult.invoke(OptionSuccess(dictionary to htmlDocument))
                }else{
                    val mDictMdd = MDict().apply {
                        initMDict(mddFile)
                    }
                    //存在mdd文件
                    /**
                     * mdd中解析到的资源为Base64编码,通过DataUri Scheme拼接后直接替换标签的src属性
                     */
                    val srcMark = "src"//目标标签的src属性
                    // Visits every element that has a src attribute, whatever its tag.
                    htmlDocument.select("*[$srcMark]").forEach { element ->
                        val srcName = element.attr(srcMark)
                        Timber.d("srcName:$srcName")
                        // mdd keys use backslashes with a leading one, so "img/a.png" and
                        // "/img/a.png" both become "\img\a.png".
                        val mddSrcName = (srcName.replace("/","\\")).let {
                            if(!it.startsWith("\\")){
                                "\\$it"
                            }else{
                                it
                            }
                        }
                                Timber.d("释义引用资源路径:$srcName")
                                when{
                                    // Script references are left pointing at files. Only a name
                                    // containing "jquery" gets the bundled jquery.js asset copied
                                    // to that path inside the dictionary folder.
                                    srcName.endsWith("js",true) ->{//jquery引用需要本地存在对应文件
                                            if(srcName.contains("jquery",true)){
                                                //jquery文件导入
                                                val jquerySrcPath = srcName.replace("\\","/").removePrefix("/")
                                                Timber.d("原文引用为:${srcName},jquery文件路径为:${dictionary.relativeBasePath+jquerySrcPath}")
                                                val jqueryFile = File(dictionary.relativeBasePath+jquerySrcPath)
                                                // The copy is made only when the target stays inside
                                                // the dictionary folder and no file already exists
                                                // there, so an existing file is never overwritten.
                                                if(isFileInsideDir(File(dictionary.relativeBasePath),jqueryFile) && !jqueryFile.exists()){
                                                    jqueryFile.createNewFile()
                                                    AppUtils.appContext.assets.open("jquery.js").use { input->
                                                        jqueryFile.outputStream().use { output ->
                                                            input.copyTo(output)
                                                        }
                                                    }

                                                }
                                            }

                                    }
                                    // Stylesheets keep their relative reference, since the zip
                                    // import extracted css files from the mdd into the dictionary
                                    // folder.
                                    srcName.endsWith("css",true) ->{
                                            //css引用保持不变
                                    }
                                    else ->{
                                        // A negative index means the resource is missing and src
                                        // is left unchanged. For example, "img/a.png" is found as
                                        // "\img\a.png" and its src becomes
                                        // "data:image/png;base64," followed by the data.
                                        val mddByteArrayIndex = mDictMdd.lookUp(mddSrcName)
                                        if(mddByteArrayIndex >= 0){
                                            val mddMeanBase64 =mDictMdd.getBase64ByPosition(mddByteArrayIndex)
                                            element.attr(srcMark,getDataUriSchemeByExtension(srcName.substringAfterLast('.'))+mddMeanBase64)
                                        }
                                    }
                                }
                    }
                    // The callback runs before the mdd file is closed.
                    optionResult.invoke(OptionSuccess(dictionary to htmlDocument))
                    mDictMdd.closeMDict()
                }
            }
            // Reached after every path that opened the mdx file. The early return for a missing
            // file comes before initMDict, so no file is open there.
            mDict.closeMDict()
        }
    }

    /**
     * Canonical paths resolve "..". The separator is appended so that "/d/abc" does not match
     * "/d/abcdef/x" as a simple prefix would.
     */
    private fun isFileInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalPath.let {
            if (it.endsWith(File.separator)) it else it + File.separator
        }
        return file.canonicalPath.startsWith(basePath)
    }

    /**
     * 根据后缀名获取Base64解码的前缀
     */
    private fun getDataUriSchemeByExtension(extension:String):String{
        // Extensions are compared ignoring case and the first matching branch wins. An unknown
        // extension gets the bare "data:," prefix.
        return when{
            //CSS样式表文件
            extension.equals("css",true) ->{
                "data:text/css;base64,"
            }
            //js脚本
            extension.equals("js",true) ->{
                "data:application/javascript;base64,"

            }
            //图片
            extension.equals("gif",true) ->{
                "data:image/gif;base64,"
            }
            extension.equals("png",true) ->{
                "data:image/png;base64,"
            }
            extension.equals("jpg",true) -> "data:image/jpeg;base64,"
            extension.equals("jpeg",true) -> "data:image/jpeg;base64,"
            extension.equals("ico",true) || extension.equals("icon",true) -> "data:image/x-icon;base64,"
            //声音
            extension.equals("mpeg",true) -> "data:audio/mpeg;base64,"
            extension.equals("wav",true) -> "data:audio/mpeg;base64,"
            extension.equals("mp3",true) -> "data:audio/mpeg;base64,"
            extension.equals("mpg",true) -> "data:audio/mpeg;base64,"
            extension.equals("mpeg",true) -> "data:audio/mpeg;base64,"
            else -> "data:,"
        }
    }
}
