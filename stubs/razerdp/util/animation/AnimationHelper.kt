// Stand-in for BasePopup's razerdp.util.animation (not served): builds the show/dismiss animation
// of a popup from translation configs, as a TranslateAnimation relative to the popup's own size.
package razerdp.util.animation

import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation

object AnimationHelper {
    private const val DURATION = 300L

    fun asAnimation(): AnimationBuilder = AnimationBuilder()

    class AnimationBuilder internal constructor() {
        private val translations = mutableListOf<TranslationConfig>()

        fun withTranslation(config: TranslationConfig): AnimationBuilder = apply { translations += config }

        fun toShow(): Animation {
            val set = AnimationSet(true)
            translations.forEach {
                set.addAnimation(
                    TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, it.from.yFraction, Animation.RELATIVE_TO_SELF, it.to.yFraction
                    )
                )
            }
            set.duration = DURATION
            set.fillAfter = true
            return set
        }
    }
}
