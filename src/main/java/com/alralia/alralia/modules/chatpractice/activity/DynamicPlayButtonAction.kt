/*
 * Posts a task that switches the button to the dynamic playback animation and plays it on the
 * view's UI thread; returns whether posting succeeded.
 */
package com.alralia.alralia.modules.chatpractice.activity

import com.airbnb.lottie.LottieAnimationView

internal class DynamicPlayButtonAction(private val playButton: LottieAnimationView) : () -> Boolean {
    override fun invoke() = playButton.post {
        playButton.setAnimation("playback_dynamic.json")
        playButton.playAnimation()
    }
}
