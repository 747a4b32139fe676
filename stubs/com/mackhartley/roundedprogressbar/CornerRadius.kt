// Stand-in for com.mackhartley.roundedprogressbar (not served): the corners of a RoundedProgressBar.
package com.mackhartley.roundedprogressbar

enum class CornerRadius {
    TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
}
