/*
 * Holds UI state for a tool panel as private MutableLiveData with read-only views: the selected
 * tool type, the tool color, and visibility states for the seek bar, color picker and base tool
 * menus. Views observe these. Callers change them only through the setters, which assign .value
 * and so must be called on the main thread. All setters but setCurrentToolType compare before
 * writing and skip values equal to the current one.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.enumType.ToolType

class OnlineToolViewModel : ViewModel() {
    private val _currentToolType = MutableLiveData(ToolType.NONE)
    private val _currentColor = MutableLiveData<Int>()

    private val _showSeekBarTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    private val _showColorPickTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)
    /**
     * All three menus start as HIDE_NO_ANIMATION and the tool as NONE; the color starts unset.
     */
    private val _showBaseTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)

    val currentToolType: LiveData<ToolType>
        get() = _currentToolType

    val currentColor: LiveData<Int>
        get() = _currentColor

    val showSeekBarTool: LiveData<VisibleState>
        get() = _showSeekBarTool

    val showColorPickTool: LiveData<VisibleState>
        get() = _showColorPickTool

    val showBaseTool: LiveData<VisibleState>
        get() = _showBaseTool

    /**
     * 切换 工具颜色选择器展示状态
     */
    fun switchColorPickToolVisibility(visibleState: VisibleState) {
        // Skipping an equal state keeps observers from replaying a show or hide for a menu already
        // in that state.
        if (_showColorPickTool.value != visibleState) {
            _showColorPickTool.value = visibleState
        }

    }

    /**
     * 设置当前展示的是啥工具
     */
    fun setCurrentToolType(toolType: ToolType) {
        // No equality check here, so setting the same tool twice notifies observers twice.
        _currentToolType.value = toolType
    }

    /**
     * 获取当前展示的是啥工具
     */
    fun currentToolTypeValue(): ToolType? {
        // Nullable only because LiveData.value is typed that way; the initial value here is NONE.
        return currentToolType.value
    }

    /**
     * 设置当前工具颜色
     */
    fun setCurrentColor(color: Int) {
        // Example: unset then 3 posts 3; 3 again is ignored.
        if (currentColor.value == null || currentColor.value != color) {
            _currentColor.value = color
        }
    }

    /**
     * 切换 SeekBar 菜单展示状态
     */
    fun switchSeekBarToolVisibility(visibleState: VisibleState) {
        if (showSeekBarTool.value != visibleState) {
            _showSeekBarTool.value = visibleState
        }
    }

    /**
     * 切换 ac 菜单展示状态
     */
    fun switchAcrToolVisibility(visibleState: VisibleState) {
        // This method drives the showBaseTool state.
        if (showBaseTool.value != visibleState) {
            _showBaseTool.value = visibleState
        }
    }

}
