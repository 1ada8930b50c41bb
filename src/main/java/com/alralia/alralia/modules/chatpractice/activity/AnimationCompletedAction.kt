/*
 * Forwards each animation-completed call, with its item position and message state, straight to
 * the activity's onAnimationCompleted handler.
 */
package com.alralia.alralia.modules.chatpractice.activity

import com.alralia.alralia.modules.chatpractice.model.MessageViewState

internal class AnimationCompletedAction(private val activity: ChatPracticeActivity) :
    (Int, MessageViewState) -> Unit {
    override fun invoke(position: Int, state: MessageViewState) =
        activity.onAnimationCompleted(position, state)
}
