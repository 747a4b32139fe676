/*
 * Four visibility states, combining show or hide with whether to animate.
 */
package com.drabelix.reader.ui.common

enum class VisibleState {
    SHOW_NO_ANIMATION, HIDE_NO_ANIMATION, SHOW, HIDE
}
