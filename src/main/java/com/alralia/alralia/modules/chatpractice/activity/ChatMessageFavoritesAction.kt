/*
 * A no-argument callback bound to one message index that reports a favorites click to the
 * interactor.
 */
package com.alralia.alralia.modules.chatpractice.activity

internal class ChatMessageFavoritesAction(
    private val activity: ChatPracticeActivity,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = activity.interactor.onChatMessageFavoritesClicked(index)
}
