/*
 * Forwards invocation to the activity's onVideoPlay handler rather than the preview variant.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class VideoPlayAction(private val activity: ChatPracticeActivity) : () -> Unit {
    override fun invoke() = activity.onVideoPlay()
}
