/*
 * Builds a full-width, top-anchored settings popup on the BasePopupWindow library that switches
 * the page-turn mode between vertical and horizontal. A selection is written into the shared
 * UserUsageConfig.currentTurnModel first and then passed to turnPageModeCallback, so the config
 * already holds the new mode when the callback runs. The radio group is preset from that config
 * during construction. Each show resets the animated view's vertical offset before the slide-in
 * plays.
 */
package com.drabelix.reader.ui.core.window

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Animation
import com.drabelix.reader.component.view.turn.TurnModel
import com.drabelix.reader.config.UserUsageConfig
import com.drabelix.reader.databinding.WindowReaderSettingBinding
import razerdp.basepopup.BasePopupWindow
import razerdp.util.animation.AnimationHelper
import razerdp.util.animation.Direction
import razerdp.util.animation.TranslationConfig

class ReaderSettingWindow(private val context: Context) : BasePopupWindow(context) {

    val binding: WindowReaderSettingBinding by lazy {
        WindowReaderSettingBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Defaults to a no-op, so a mode change still updates the config when no caller assigns it.
     */
    var turnPageModeCallback: (TurnModel) -> Unit = {}


    init {

        setContentView(binding.root)

        width = (ViewGroup.LayoutParams.MATCH_PARENT)
        height = (ViewGroup.LayoutParams.WRAP_CONTENT)
        setPopupGravity(Gravity.TOP)

        setBackgroundColor(Color.TRANSPARENT)

        initView()
    }

    private fun initView() {

        // Attached before the preset check below, so that check may fire it during construction,
        // while turnPageModeCallback is still the no-op default.
        binding.turnPageModeGroup.setOnCheckedChangeListener { _, checkedId ->
            UserUsageConfig.currentTurnModel = (
                when (checkedId) {
                    binding.turnPageModeVertical.id -> TurnModel.TurnVertical
                    binding.turnPageModeHorizontal.id -> TurnModel.TurnHorizontal
                    else -> TurnModel.TurnVertical
                }
            )

            turnPageModeCallback(UserUsageConfig.currentTurnModel)
        }

        when (UserUsageConfig.currentTurnModel) {
            TurnModel.TurnVertical -> {
                binding.turnPageModeGroup.check(binding.turnPageModeVertical.id)
            }
            TurnModel.TurnHorizontal -> {
                binding.turnPageModeGroup.check(binding.turnPageModeHorizontal.id)
            }
            else -> {
                // Any other TurnModel value presets the horizontal button.
                binding.turnPageModeGroup.check(binding.turnPageModeHorizontal.id)
            }
        }
    }


    override fun showPopupWindow() {
        // Clears any leftover vertical offset on the animated view before each show, so the
        // slide-in starts from its normal position.
        getDisplayAnimateView().translationY = 0f
        super.showPopupWindow()
    }


    /**
     * Slides the content up from the bottom edge into its resting place when shown.
     */
    override fun onCreateShowAnimation(): Animation? {

        return AnimationHelper.asAnimation()
            .withTranslation(
                TranslationConfig().from(Direction.BOTTOM)
                    .to(Direction.IDLE)
            ).toShow()
    }

    /**
     * Moves the opposite way, from the resting place down toward the bottom edge, on dismiss.
     */
    override fun onCreateDismissAnimation(): Animation? {
        return AnimationHelper.asAnimation()
            .withTranslation(
                TranslationConfig().from(Direction.IDLE)
                    .to(Direction.BOTTOM)
            ).toShow()
    }


}
