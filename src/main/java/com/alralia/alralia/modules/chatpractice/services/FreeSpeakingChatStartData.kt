/*
 * Holds the state a free-speaking chat opens with: the partner, goals with a count of passed ones,
 * earlier messages, the next phrase, the voice type, a description and a cap on user phrases.
 */
package com.alralia.alralia.modules.chatpractice.services

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.ChatVoiceType
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem

/**
 * As a data class, equality and copy cover every field, including the goal and message lists.
 */
data class FreeSpeakingChatStartData(
    val chatId: Int,
    val partnerName: String,
    val isNew: Boolean,
    val completed: Boolean,
    val goals: List<ChatGoalItem>,
    val passedGoals: Int,
    val messages: List<ChatMessageItem>,
    val nextPhrase: NextPhraseItem,
    val voiceType: ChatVoiceType,

    val description: String,

    val maxUsersPhraseCount: Int
)
