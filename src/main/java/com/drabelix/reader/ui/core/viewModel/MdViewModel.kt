/*
 * Keeps edit-mode and edit-permission flags as LiveData, plus the Book whose path locates a file
 * that saveMd writes. Paths join FileConfig.filesDir with book.path. saveMd writes the text on the
 * IO dispatcher, then passes the file to FileSyncUtils.fileSyncUpdate.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.drabelix.reader.config.FileConfig
import com.drabelix.reader.db.model.Book
import com.drabelix.reader.db.model.Md
import com.drabelix.reader.sync.syncBase.FileSyncUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MdViewModel : CoreCommonViewModel() {
    /**
     * Must be assigned before saveMd or any path method runs, since reading an unset lateinit
     * property throws.
     */
    lateinit var book: Book
    var location: String? = null
    lateinit var md: Md
    var bookMD5 = ""

    // 当前是否处于编辑状态,默认false
    private val _isEditMode = MutableLiveData(false)
    // 是否允许切换编辑模式
    private val _allowEdit = MutableLiveData(true)

    val isEditMode: LiveData<Boolean> = _isEditMode
    val allowEdit: LiveData<Boolean> = _allowEdit

    // 在IO线程中写入文件并同步
    fun saveMd(mdTxt:String){
        // Runs in viewModelScope on Dispatchers.IO, so the caller returns before the text is
        // written and gets no result back.
        viewModelScope.launch(Dispatchers.IO){
            val file = File(getRelativePath())
            file.writeText(mdTxt)
            FileSyncUtils.fileSyncUpdate(file)
        }
    }

    fun setAllowEdit(allowEdit: Boolean){
        this._allowEdit.value = allowEdit
    }

    fun changeMode(isEditMode:Boolean){
        this._isEditMode.value = isEditMode
    }

    fun getAbsolutePath(): String {
        return getAbsoluteBasePath() + book.path
    }

    fun getRelativePath(): String {
        return getRelativeBasePath() + book.path
    }
    fun getAbsoluteBasePath(): String {
        return "file://" + getRelativeBasePath()
    }

    private fun getRelativeBasePath(): String {
        return FileConfig.filesDir
    }

}
