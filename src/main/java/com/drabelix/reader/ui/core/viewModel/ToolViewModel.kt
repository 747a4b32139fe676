/*
 * Holds the drawing-tool UI state, which is the tool mode, the colour and the visibility of the
 * colour picker and the base toolbar. Each value is kept in a private MutableLiveData and exposed
 * read-only. The setters write value, so they must be called on the main thread.
 */
package com.drabelix.reader.ui.core.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drabelix.reader.ui.common.VisibleState
import com.drabelix.reader.ui.core.enumType.ToolType

class ToolViewModel : ViewModel() {

    /**
     * Starts at NONE, so observers get a mode before any tool is chosen.
     */
    private val _currentToolType = MutableLiveData<ToolType>(ToolType.NONE)

    /**
     * 当前正处于什么工具模式
     */
    val currentToolType: LiveData<ToolType>
        get() = _currentToolType

    /**
     * Has no initial value, so currentColor stays null until setCurrentColor first runs.
     */
    private val _currentColor = MutableLiveData<Int>()

    /**
     * 当前工具颜色
     */
    val currentColor: LiveData<Int>
        get() = _currentColor

    private val _showColorPickTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)

    /**
     * 颜色工具显示状态
     */
    val showColorPickTool: LiveData<VisibleState>
        get() = _showColorPickTool

    private val _showBaseTool = MutableLiveData(VisibleState.HIDE_NO_ANIMATION)

    /**
     * 基础工具显示状态
     */
    val showBaseTool: LiveData<VisibleState>
        get() = _showBaseTool


    fun switchColorPickToolVisibility(visibleState: VisibleState) {
        // An equal state is dropped so observers are not notified again. For example, a second
        // HIDE_NO_ANIMATION does nothing.
        if (showColorPickTool.value == visibleState)
            return
        _showColorPickTool.value = visibleState
    }

    fun setCurrentToolType(toolType: ToolType) {
        // Unlike the other setters, this always writes, so setting the same tool type notifies
        // observers again.
        _currentToolType.value = toolType
    }

    fun currentToolTypeValue(): ToolType? {
        return currentToolType.value
    }

    fun setCurrentColor(color: Int) {
        if (currentColor.value == color)
            return
        _currentColor.value = color
    }

    /**
     * 编辑工具Toolbar 显隐性
     */
    fun switchAcrToolVisibility(visibleState: VisibleState) {
        if (showBaseTool.value == visibleState)
            return
        _showBaseTool.value = visibleState
    }
}
