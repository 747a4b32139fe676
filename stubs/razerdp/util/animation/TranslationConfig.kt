// Stand-in for BasePopup's razerdp.util.animation (not served): a slide between two Directions.
package razerdp.util.animation

class TranslationConfig {
    internal var from = Direction.IDLE
    internal var to = Direction.IDLE

    fun from(direction: Direction): TranslationConfig = apply { from = direction }

    fun to(direction: Direction): TranslationConfig = apply { to = direction }
}
