/*
 * Lists the navigation actions the reading-chats screen can trigger, each taking plain values such
 * as a chat id and a difficulty string.
 */
package com.alralia.alralia.modules.readingchats.router

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty

interface ReadingChatsRouterInput {
    fun close()
    fun openChatPractice(chatId: Int, chatDifficulty: String)
    fun openFeedbackModal(feedbackKind: FeedbackDialogKind, chatId: Int, chatDifficulty: String)
    fun openPaywall()
    fun openChatDifficultySelector(difficulty: ChatDifficulty)
}
