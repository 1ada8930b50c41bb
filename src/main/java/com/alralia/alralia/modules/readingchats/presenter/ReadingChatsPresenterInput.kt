/*
 * Declares the presentation calls the reading-chats screen accepts; in the shown implementation
 * each one maps to a single display call on the activity.
 */
package com.alralia.alralia.modules.readingchats.presenter

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem
import com.alralia.alralia.modules.readingchats.model.ChatPreviewItem

interface ReadingChatsPresenterInput {
    fun close()
    fun presentLoaderState(visible: Boolean)
    fun presentChatPartners(chatPartners: List<ChatPartnerItem>)
    /**
     * The difficulty is passed together with the previews in one call rather than through a
     * separate method.
     */
    fun presentSelectedPartnerPreviews(
        chatPreviews: List<ChatPreviewItem>,
        animateChatPreviews: Boolean,
        difficulty: ChatDifficulty
    )
    fun presentChatPractice(chatId: Int, chatDifficulty: String)
    fun presentSelectedChatDifficulty(chatDifficulty: ChatDifficulty)
    fun presentChatDifficultySelector(difficulty: ChatDifficulty)
    fun presentFeedbackModal(feedbackKind: FeedbackDialogKind, chatId: Int, chatDifficulty: String)
    fun presentPaywall()
    /**
     * Takes raw state flags rather than text; the implementation picks the label, with
     * unavailability taking precedence over started.
     */
    fun presentStartChatButton(available: Boolean, started: Boolean)
    fun presentChatDifficultyTooltip()
}
