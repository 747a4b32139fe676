/*
 * Holds the CSS style and the CSS tag currently in use as read-only LiveData. Both start without a
 * value, and each setter assigns unconditionally, so observers get every call, even a repeated
 * value.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelix.reader.db.model.Css
import com.drabelix.reader.ui.core.entity.CssTag

class EpubCssViewModel: ViewModel() {

    private val _currentCss =  MutableLiveData<Css>()
    private val _currentTag =MutableLiveData<CssTag>()

    val currentCss: LiveData<Css> get() = _currentCss
    val currentTag: LiveData<CssTag> get() = _currentTag

    // 当前的样式
    fun setCurrentCss(css: Css) {
        _currentCss.value = css
    }

    // 当前展示的样式
    fun setCurrentTag(cssTag: CssTag) {
        _currentTag.value = cssTag
    }

}
