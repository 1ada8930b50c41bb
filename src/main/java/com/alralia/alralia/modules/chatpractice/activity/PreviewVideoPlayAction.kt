/*
 * Forwards invocation to the activity's onPreviewVideoPlay, unlike VideoPlayAction, which calls
 * onVideoPlay.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class PreviewVideoPlayAction(private val activity: ChatPracticeActivity) : () -> Unit {
    override fun invoke() = activity.onPreviewVideoPlay()
}
