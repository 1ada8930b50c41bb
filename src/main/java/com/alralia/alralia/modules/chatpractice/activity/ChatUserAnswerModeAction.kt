/*
 * Receives whether the user answered: if so, the bound mode is saved through the interactor,
 * otherwise the answer component falls back to audio mode.
 */
package com.alralia.alralia.modules.chatpractice.activity

import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode

internal class ChatUserAnswerModeAction(
    private val activity: ChatPracticeActivity,
    private val mode: ChatUserAnswerMode,
) : (Boolean) -> Unit {
    override fun invoke(isAnswered: Boolean) = if (isAnswered)
        activity.interactor.saveChatUserAnswerMode(mode)
    else
        activity.chatAnswerComponent.setCurrentMode(ChatUserAnswerMode.AUDIO)
}
