/*
 * Builds the results hint balloon: a full-width popup inflated from its own layout, with a white
 * arrow centred on the anchor and margins of 10 on the sides and bottom. Touching outside leaves
 * it open, and it is dismissed when it is shown again.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.alralia.alralia.R
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec

object ResultHintBalloon {
    /**
     * lifecycle may be null; when an owner is given, the balloon is tied to that owner's
     * lifecycle, but a pause does not dismiss it.
     */
    fun create(context: Context, lifecycle: LifecycleOwner?): Balloon {
        return Balloon.Builder(context)
            .setWidthRatio(1f)
            .setHeight(BalloonSizeSpec.WRAP)
            .setLayout(R.layout.result_hint_balloon_content)
            .setArrowSize(BalloonSizeSpec.WRAP)
            .setMarginBottom(10)
            .setMarginLeft(10)
            .setMarginRight(10)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowDrawableResource(R.drawable.tooltip_arrow_white)
            .setArrowPosition(0.5f)
            .setCornerRadius(16f)
            .setElevation(2)
            .setBackgroundColorResource(R.color.bg_ui01)
            .setArrowColorMatchBalloon(true)
            .setDismissWhenTouchOutside(false)
            .setDismissWhenShowAgain(true)
            .setDismissWhenLifecycleOnPause(false)
            .setLifecycleOwner(lifecycle)
            .build()
    }

}
