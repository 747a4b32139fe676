/*
 * Lists the page-turn modes, each pairing a numeric id with a string resource for its tip, and
 * maps a stored id back to a mode.
 */
package com.drabelix.reader.component.view.turn

import com.drabelix.reader.R

enum class TurnModel(val id: Int, val res: Int) {
    /**
     * 翻页(垂直)
     */
    TurnVertical(0, R.string.turn_vertical_tip),

    /**
     * 翻页(水平)
     */
    TurnHorizontal(1, R.string.turn_horizontal_tip),

    /**
     * 真实翻页模拟
     */
    TurnSimulation(2, R.string.turn_simulation_tip),

    /**
     * 平滑翻页
     */
    TurnSlide(3, R.string.turn_slide_tip);

    companion object {
        /**
         * 根据id获取翻页模式
         */
        fun getModelById(id: Int): TurnModel {
            // Scans all four entries in order. An id that matches none of them, such as -1 or 4,
            // falls back to TurnVertical.
            for (model in values()) {
                if (model.id == id) {
                    return model
                }
            }
            // 默认简单翻页
            return TurnVertical
        }
    }
}
