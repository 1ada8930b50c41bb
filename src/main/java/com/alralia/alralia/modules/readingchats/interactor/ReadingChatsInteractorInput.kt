/*
 * Lists the actions a reading-chats screen can ask of its interactor: resuming, choosing a
 * partner, chat or difficulty, opening the difficulty selector, starting and closing.
 */
package com.alralia.alralia.modules.readingchats.interactor

import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem

interface ReadingChatsInteractorInput {
    fun onResume()
    fun selectChatPartner(chatPartner: ChatPartnerItem)
    fun startSelectedChat()
    fun close()
    fun setSelectedChatId(position: Int)
    fun setSelectedChatDifficulty(chatDifficulty: ChatDifficulty, userInvoked: Boolean)
    fun requestChatDifficultySelector()
}
