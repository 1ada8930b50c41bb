/*
 * Posts a task that stops the button's running animation and loads the static playback animation
 * without playing it; returns whether posting succeeded.
 */
package com.alralia.alralia.modules.chatpractice.activity

import com.airbnb.lottie.LottieAnimationView

internal class StaticPlayButtonAction(private val playButton: LottieAnimationView) : () -> Boolean {
    override fun invoke() = playButton.post {
        playButton.cancelAnimation()
        playButton.setAnimation("playback_static.json")
    }
}
