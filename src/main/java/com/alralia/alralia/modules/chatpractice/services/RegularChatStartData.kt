/*
 * Immutable bundle of the values needed to start a regular chat practice: title, partner, phrase
 * count, start flag, message history and the next phrase.
 */
package com.alralia.alralia.modules.chatpractice.services

import com.alralia.alralia.modules.chatpractice.model.ChatMessageItem
import com.alralia.alralia.modules.chatpractice.model.NextPhraseItem

data class RegularChatStartData(
    val chatTitle: String,
    val partnerName: String,
    val totalPhrasesCount: Int,
    val started: Boolean,
    val isUserPhraseMap: List<Boolean>,
    val messages: List<ChatMessageItem>,
    val nextPhrase: NextPhraseItem
)
