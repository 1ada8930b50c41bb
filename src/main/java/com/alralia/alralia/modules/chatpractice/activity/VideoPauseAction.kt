/*
 * Forwards invocation to the activity's onVideoPause handler, as PreviewVideoPauseAction also
 * does.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class VideoPauseAction(private val activity: ChatPracticeActivity) : () -> Unit {
    override fun invoke() = activity.onVideoPause()
}
