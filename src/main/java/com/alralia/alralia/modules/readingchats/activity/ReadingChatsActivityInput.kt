/*
 * Declares what the reading-chats activity must be able to show or open, so callers drive the
 * screen only through these calls. They cover difficulty selection, chat partners and their chat
 * previews, the start button, loader and tooltip, and the exits to a chat, a feedback dialog, a
 * paywall or closing.
 */
package com.alralia.alralia.modules.readingchats.activity

import androidx.annotation.StringRes
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem
import com.alralia.alralia.modules.readingchats.model.ChatPreviewItem

interface ReadingChatsActivityInput {
    fun displayChatDifficultySelector(difficulty: ChatDifficulty)
    fun displaySelectedPartnerPreviews(
        chatPreviews: List<ChatPreviewItem>,
        animateChatPreviews: Boolean,
        difficulty: ChatDifficulty
    )

    fun displaySelectedChatDifficulty(chatDifficulty: ChatDifficulty)
    fun displayChatPartners(chatPartners: List<ChatPartnerItem>)
    /**
     * buttonTextKey is a string resource id, not literal text, and it always comes with an
     * availability flag.
     */
    fun displayStartChatButton(@StringRes buttonTextKey: Int, available: Boolean)
    fun displayLoaderState(visible: Boolean)
    fun displayChatDifficultyTooltip()
    /**
     * Chat practice and feedback take the difficulty as a String, unlike the display calls above
     * that take a ChatDifficulty.
     */
    fun displayChatPractice(chatId: Int, chatDifficulty: String)
    fun displayFeedbackModal(feedbackKind: FeedbackDialogKind, chatId: Int, chatDifficulty: String)
    fun displayPaywall()
    fun close()
}
