/*
 * Manages the reader's imported fonts: it holds the visible font list and the selected font as
 * LiveData, loads and soft-deletes font records through the font DAO, and imports font files from
 * a Uri. Database and file work runs on Dispatchers.IO inside viewModelScope, and LiveData updates
 * and callbacks go back to Main. initFontCss rebuilds font.css from the database, with one
 * @font-face rule for each font not marked DELETE. Deleting keeps the record but rewrites it with
 * a DELETE operate and removes the font file.
 */
package com.drabelix.reader.ui.core.viewModel

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.drabelix.base.helper.OptionError
import com.drabelix.base.helper.OptionResult
import com.drabelix.base.helper.OptionSuccess
import com.drabelix.base.sync.Operate
import com.drabelix.base.sync.OperateType
import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.db.BookDatabase
import com.drabelix.reader.db.model.Font
import com.drabelix.reader.parser.ttf.TtfReader
import com.drabelix.reader.util.FileUtils
import com.drabelix.reader.util.Md5Utils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FontViewModel : ViewModel() {
    private val _fonts = MutableLiveData<List<Font>>(listOf())
    /**
     * Seeded once from UserUsageConfig.currentFont when the ViewModel is constructed.
     */
    private val _currentFont = MutableLiveData(UserUsageConfig.currentFont)
    val fonts: LiveData<List<Font>>
    get() {
        return  _fonts
    }

    val currentFont: LiveData<Font?>
    get() {
        return _currentFont
    }
    fun changeCurrentFont(font: Font) {
        _currentFont.value = font
        // Persisting the choice lets a later FontViewModel start with the same font.
        UserUsageConfig.currentFont = font
    }
    fun appendFont(font: Font, finishedCallback: ((font: Font) -> Unit)? = null) {
        val l = fonts.value ?: listOf()
        // The new font goes first, and existing entries with the same MD5 are dropped, so
        // re-importing replaces an entry instead of duplicating it. For example, [A, B] plus B'
        // with B's MD5 gives [B', A].
        val list = mutableListOf(font)
        l.forEach { f ->
            if (f.fileMD5 != font.fileMD5) {
                list.add(f)
            }
        }
        // Setting value directly needs the main thread, so appendFont must be called from Main.
        _fonts.value = list
        // The callback runs only after font.css has been rewritten, so the new family is already
        // declared when it fires.
        initFontCss { finishedCallback?.invoke(font) }
    }
    fun initFonts() {
        viewModelScope.launch(Dispatchers.IO) {
            val fonts = BookDatabase.getDatabase().fontDao().getAllFont()
            withContext(Dispatchers.Main) {
               // Records marked DELETE stay in the database but are hidden from the list.
               _fonts.value = fonts.filter { f -> f.operate.type != OperateType.DELETE }
            }
        }
    }
    fun deleteFont(font: Font) {
        viewModelScope.launch(Dispatchers.IO) {
            // This changes the caller's Font object itself.
            font.operate = Operate(type = OperateType.DELETE)
            // The row is written back with the DELETE type instead of being removed, so initFonts
            // and initFontCss skip it.
            BookDatabase.getDatabase().fontDao().insertFontList(listOf(font))
            // fontFilePath is stored relative to filesDir (see importFontFile), so prefixing it
            // rebuilds the absolute path.
            val file = File("${FileConfig.filesDir}${font.fontFilePath}")
            if(file.exists()) {
                file.delete()
            }
            withContext(Dispatchers.Main) {
               _fonts.value = fonts.value?.filter { f -> f.fileMD5 != font.fileMD5 } ?: listOf()
            }
        }
    }

    /**
     * 初始化font.css
     */
    fun initFontCss(finishedCallback: (() -> Unit)? = null) {
        val fontCssFilePath = "${FileConfig.filesDir}font.css"
        viewModelScope.launch(Dispatchers.IO) {
            val fonts = BookDatabase.getDatabase().fontDao().getAllFont()
            var data = ""
            // With no remaining fonts, data stays empty and font.css is overwritten as an empty
            // file.
            fonts.filter { f -> f.operate.type != OperateType.DELETE }.forEach { f ->
                data += """
                 @font-face {
                    font-family: "${f.fontFamily}";
                    src: url("file://${FileConfig.filesDir}${f.fontFilePath}");
                }
                """.trimIndent()
                data += "\n"
            }
            File(fontCssFilePath).writeText(data)
            withContext(Dispatchers.Main) {
                finishedCallback?.invoke()
            }
        }
    }


    fun importFontFile(context: Context, uri: Uri, optionResult: (OptionResult<Font>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            val fileUtils = FileUtils()
            // The Uri content is first copied into private storage; a null or missing result ends
            // with an error.
            val file = fileUtils.copyFileToPrivateDirectory(context, uri)
            if(file == null || !file.exists()){
                withContext(Dispatchers.Main) {
                    optionResult(OptionError(null, "导入失败"))
                }
                return@launch
            }
            try {
                // If the TTF name can't be read, the file name without its extension is used as
                // the family.
                val fontName = TtfReader.getFontNameByFile(file) ?: file.nameWithoutExtension
                val md5 = Md5Utils.getMd5String(file)
                val targetFontPath = "${FileConfig.fontDir}${file.name}"
                // overwrite is true, so an existing font file with the same name is replaced.
                val targetFile = file.copyTo(File(targetFontPath), true)
                val typeface = Typeface.createFromFile(targetFile)
                // Typeface.weight exists only from API 28; older devices get 400, the normal
                // weight.
                val weight = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)  {
                    typeface.weight
                } else {
                    400
                }
                val font = Font(
                    fileMD5 = md5,
                    fontFilePath = targetFile.path.removePrefix(FileConfig.filesDir),
                    fontFamily = fontName,
                    fontStyle = typeface.style,
                    fontWeight = weight,
                    operate = Operate(type = OperateType.CREATE)
                )
                // Only the database is written here; appendFont is what adds the font to the
                // in-memory list and rebuilds font.css.
                BookDatabase.getDatabase().fontDao().insertFontList(listOf(font))
                //更新字体
                withContext(Dispatchers.Main) {
                    optionResult(OptionSuccess(font))
                }
            } catch (e: Exception) {
                // Any failure while reading the name, hashing, copying or creating the Typeface
                // gives the same error result.
                Timber.e(e)
                withContext(Dispatchers.Main) {
                    optionResult(OptionError(null, "导入失败"))
                }
            }

        }
    }
}
