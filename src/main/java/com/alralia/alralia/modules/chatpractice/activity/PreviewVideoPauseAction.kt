/*
 * Delegates to the activity's onVideoPause, the same handler that VideoPauseAction calls.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class PreviewVideoPauseAction(private val activity: ChatPracticeActivity) : () -> Unit {
    override fun invoke() = activity.onVideoPause()
}
