/*
 * Navigates out of the free speaking topic list. It starts the chat, paywall and winback screens
 * with Intent extras, shows the feedback dialog, and finishes the activity. The activity is held
 * weakly, so each action reads it again, and the start, show or finish call is skipped once it is
 * gone. No state is kept between calls.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.router

import android.content.Intent
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.modules.winbackoffer.activity.WinbackOfferActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class FreeSpeakingTopicListRouter(private val activity: WeakReference<FreeSpeakingTopicListActivity>):
    FreeSpeakingTopicListRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    /**
     * Sends the topic id as the chat id, along with its difficulty, a free speaking flag set to
     * true and the chat topic analytics source.
     */
    override fun openTopic(topicId: Int, difficulty: String) {
        val intent = Intent(activity.get(), ChatPracticeActivity::class.java)
        intent.putExtra("CHAT_ID_EXTRA", topicId)
        intent.putExtra("CHAT_DIFFICULTY_EXTRA", difficulty)
        intent.putExtra("IS_FREE_SPEAKING_EXTRA", true)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.CHAT_TOPIC)
        activity.get()?.startActivity(intent)
    }

    override fun openFeedbackModal(topicId: Int) {
        // run makes the activity the receiver, so its supportFragmentManager hosts the dialog, and
        // the tag "FeedbackFragment" names the dialog within that manager.
        activity.get()?.run {
            val dialog = FeedbackFragment.newInstance(
                FeedbackDialogKind.FEEDBACK_FREE_SPEAKING,
                chatId = topicId
            )
            dialog.show(this.supportFragmentManager, "FeedbackFragment")
        }
    }

    /**
     * FREE_SPEAKING_LIST records that the paywall was opened from this list.
     */
    override fun openPaywall() {
        val intent = Intent(activity.get(), PaywallActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_LIST)
        activity.get()?.startActivity(intent)
    }

    override fun openWinbackOffer() {
        val intent = Intent(activity.get(), WinbackOfferActivity::class.java)
        intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_LIST)
        // The offer opened from this list is always marked as not being the first offer.
        intent.putExtra("IS_FIRST_OFFER_EXTRA", false)
        activity.get()?.startActivity(intent)
    }
}
