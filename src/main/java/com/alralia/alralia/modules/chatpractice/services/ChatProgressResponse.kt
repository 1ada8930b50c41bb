/*
 * Holds a chat-practice progress result: a quality score, the next phrase, the message list, and
 * free-speaking fields that default to not completed, unavailable, no goals, zero counts and level
 * "A1" when omitted.
 */
package com.alralia.alralia.modules.chatpractice.services

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem
import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem

data class ChatProgressResponse(
        val chatQuality: Float,
        val nextPhrase: NextPhraseItem,
        val messages: List<ChatMessageItem>,
        val freeSpeakingCompleted: Boolean = false,
        val freeSpeakingGoals: List<ChatGoalItem> = emptyList(),
        val freeSpeakingPassedGoals: Int = 0,
        val freeSpeakingWordsSpoken: Int = 0,
        val freeSpeakingAvailable: Boolean = false,
        val freeSpeakingNativeness: Float = 0f,
        val freeSpeakingLevel: String = "A1"
)
