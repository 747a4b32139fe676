/*
 * Names the screen corner where a touch started, with None when there is no corner, and adds
 * extension checks for whether that corner is on the top or the bottom.
 */
package com.drabelix.reader.component.view.turn

/**
 * 触摸点的位置起始象限
 */
enum class TurnScope {
    /**
     * None counts as neither top nor bottom.
     */
    None,

    /**
     * 第一象限，二维屏幕
     */
    TurnTopRight,

    /**
     * 第四象限，二维屏幕
     */
    TurnBottomRight,

    /**
     * 第二象限，二维屏幕
     */
    TurnTopLeft,

    /**
     * 第三象限，二维屏幕
     */
    TurnBottomLeft;

    companion object {
        /**
         * 是否为上方象限
         */
        fun TurnScope.isTurnTop(): Boolean = this == TurnTopLeft || this == TurnTopRight

        /**
         * 是否为下方象限
         */
        fun TurnScope.isTurnBottom(): Boolean = this == TurnBottomLeft || this == TurnBottomRight
    }
}
