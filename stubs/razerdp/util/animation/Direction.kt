// Stand-in for BasePopup's razerdp.util.animation (not served): where a popup slides from or to;
// IDLE is its resting place, BOTTOM one own height lower.
package razerdp.util.animation

enum class Direction(internal val yFraction: Float) {
    IDLE(0f), BOTTOM(1f)
}
