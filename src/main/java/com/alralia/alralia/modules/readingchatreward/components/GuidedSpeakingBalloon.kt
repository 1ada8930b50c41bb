/*
 * Builds a wrap-sized tooltip balloon that inflates the chat reward tooltip layout over its own
 * background, with a white arrow centred on the anchor and a shake highlight. Callers get the
 * balloon back unshown and decide where and when to show it.
 */
package com.alralia.alralia.modules.readingchatreward.components

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alralia.alralia.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonHighlightAnimation
import com.skydoves.balloon.BalloonSizeSpec

internal object GuidedSpeakingBalloon {
    fun create(context: Context, lifecycle: LifecycleOwner?): Balloon {
        return Balloon.Builder(context)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setLayout(R.layout.chat_reward_tooltip_content)
            .setPaddingHorizontal(16)
            .setPaddingVertical(12)
            .setMarginBottom(4)
            .setArrowSize(BalloonSizeSpec.WRAP)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowDrawableResource(R.drawable.tooltip_arrow_white)
            .setArrowPosition(0.5f)
            .setElevation(2)
            .setBackgroundDrawableResource(R.drawable.bg_chat_reward_tooltip)
            .setBalloonHighlightAnimation(BalloonHighlightAnimation.SHAKE)
            .setArrowColorMatchBalloon(true)
            .setDismissWhenTouchOutside(false)
            .setDismissWhenShowAgain(true)
            .setDismissWhenLifecycleOnPause(false)
            .setLifecycleOwner(lifecycle)
            .build()
    }
}
