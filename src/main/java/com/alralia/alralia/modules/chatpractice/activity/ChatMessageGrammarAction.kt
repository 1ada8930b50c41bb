/*
 * Binds one message index into a no-argument callback that reports a grammar click to the
 * interactor.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class ChatMessageGrammarAction(
    private val activity: ChatPracticeActivity,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = activity.interactor.onChatMessageGrammarClicked(index)
}
