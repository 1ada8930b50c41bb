/*
 * Forwards each presentation request to the screen's activity, which is held only weakly, so every
 * call does nothing once that activity has been collected. Most methods pass their arguments
 * through unchanged. Only the start-chat button call derives a value, choosing the label resource
 * from availability and progress.
 */
package com.alralia.alralia.modules.readingchats.presenter

import com.alralia.alralia.R
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivityInput
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem
import com.alralia.alralia.modules.readingchats.model.ChatPreviewItem
import java.lang.ref.WeakReference

class ReadingChatsPresenter(
    private val activity: WeakReference<ReadingChatsActivityInput>
) : ReadingChatsPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentChatPartners(chatPartners: List<ChatPartnerItem>) {
        activity.get()?.displayChatPartners(chatPartners)
    }

    override fun presentSelectedPartnerPreviews(
        chatPreviews: List<ChatPreviewItem>,
        animateChatPreviews: Boolean,
        difficulty: ChatDifficulty
    ) {
        activity.get()?.displaySelectedPartnerPreviews(
            chatPreviews,
            animateChatPreviews,
            difficulty
        )
    }

    override fun presentChatPractice(chatId: Int, chatDifficulty: String) {
        activity.get()?.displayChatPractice(chatId, chatDifficulty)
    }

    override fun presentSelectedChatDifficulty(chatDifficulty: ChatDifficulty) {
        activity.get()?.displaySelectedChatDifficulty(chatDifficulty)
    }

    override fun presentChatDifficultySelector(difficulty: ChatDifficulty) {
        activity.get()?.displayChatDifficultySelector(difficulty)
    }

    override fun presentFeedbackModal(feedbackKind: FeedbackDialogKind, chatId: Int, chatDifficulty: String) {
        activity.get()?.displayFeedbackModal(feedbackKind, chatId, chatDifficulty)
    }

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun presentStartChatButton(available: Boolean, started: Boolean) {
        // Unavailability wins over progress: available=false with started=true still gives the
        // unlock label; available=true with started=true gives the continue label; available=true
        // with started=false gives the start-chat label.
        val buttonTextRes = when {
            !available -> R.string.screen_journey_unlock
            started -> R.string.common_continue
            else -> R.string.screen_chats_action_button_label
        }
        // The availability flag goes to the activity unchanged, next to the chosen label resource.
        activity.get()?.displayStartChatButton(buttonTextRes, available)
    }

    override fun presentChatDifficultyTooltip() {
        activity.get()?.displayChatDifficultyTooltip()
    }
}
