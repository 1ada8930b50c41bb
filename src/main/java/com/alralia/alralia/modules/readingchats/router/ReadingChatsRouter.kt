/*
 * Carries out navigation for the reading-chats screen. It finishes the activity, starts the chat
 * practice or paywall activity with extras, or shows the feedback and difficulty dialogs on the
 * activity's fragment manager. Every action first dereferences the weakly held activity and is
 * skipped if it has been collected.
 */
package com.alralia.alralia.modules.readingchats.router

import android.content.Intent
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.readingchats.activity.ReadingChatsActivity
import com.alralia.alralia.modules.readingchats.components.ChatDifficultySelector
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class ReadingChatsRouter(
    private val activity: WeakReference<ReadingChatsActivity>
) : ReadingChatsRouterInput {
    override fun close() {
        activity.get()?.finish()
    }

    override fun openChatPractice(chatId: Int, chatDifficulty: String) {
        activity.get()?.let {
            val chatPracticeIntent =
                Intent(it, ChatPracticeActivity::class.java).apply {
                    // The extra keys are plain strings, so the receiving activity must read
                    // exactly these names; free-speaking is fixed to false and the source to
                    // chats.
                    putExtra("CHAT_ID_EXTRA", chatId)
                    putExtra("CHAT_DIFFICULTY_EXTRA", chatDifficulty)
                    putExtra("IS_FREE_SPEAKING_EXTRA", false)
                    putExtra("ACTIVITY_SOURCE_EXTRA", Source.CHATS)
                }
            it.startActivity(chatPracticeIntent)
        }
    }

    override fun openFeedbackModal(feedbackKind: FeedbackDialogKind, chatId: Int, chatDifficulty: String) {
        activity.get()?.let {
            // The chat difficulty string is handed to the fragment as its English level argument.
            val feedbackFragment = FeedbackFragment.newInstance(
                dialogKind = feedbackKind,
                chatId = chatId,
                englishLevel = chatDifficulty
            )
            feedbackFragment.show(it.supportFragmentManager, "FeedbackFragment")
        }
    }

    override fun openPaywall() {
        activity.get()?.let {
            val paywallIntent =
                Intent(it, PaywallActivity::class.java).apply {
                    putExtra("ACTIVITY_SOURCE_EXTRA", Source.CHATS)
                }
            it.startActivity(paywallIntent)
        }
    }

    override fun openChatDifficultySelector(difficulty: ChatDifficulty) {
        activity.get()?.let {
            val difficultySelector =
                ChatDifficultySelector.newInstance(difficulty)
            // Showing with a tag lets the fragment manager find this dialog by that name.
            difficultySelector.show(it.supportFragmentManager, "ChatDifficultySelector")
        }
    }
}
