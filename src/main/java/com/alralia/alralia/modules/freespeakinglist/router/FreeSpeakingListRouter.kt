/*
 * Handles navigation away from the free speaking list screen: it finishes the screen, starts the
 * topic list, chat practice or paywall activities with intent extras, and shows the feedback
 * dialog. The activity is held weakly, so each call is skipped once the activity has been
 * collected. The extra keys written here must match the keys each target activity reads. Chat
 * practice and paywall both receive FREE_SPEAKING_LIST as their source.
 */
package com.alralia.alralia.modules.freespeakinglist.router

import android.content.Intent
import com.alralia.alralia.modules.chatpractice.activity.ChatPracticeActivity
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.freespeakinglist.activity.FreeSpeakingListActivity
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivity
import com.alralia.alralia.modules.paywall.activity.PaywallActivity
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import java.lang.ref.WeakReference

class FreeSpeakingListRouter(
    private val activity: WeakReference<FreeSpeakingListActivity>
) : FreeSpeakingListRouterInput {

    override fun close() {
        this.activity.get()?.finish()
    }

    override fun openCategoryTopics(category: FreeSpeakingCategoryListItem) {
        val intent = Intent(this.activity.get(), FreeSpeakingTopicListActivity::class.java)
        // The category goes across as three separate extras (id, name and image) rather than as
        // the item itself.
        intent.putExtra("CATEGORY_ID_EXTRA", category.id)
        intent.putExtra("CATEGORY_NAME_EXTRA", category.name)
        intent.putExtra("CATEGORY_IMAGE_EXTRA", category.image)
        this.activity.get()?.startActivity(intent)
    }

    override fun openFeedbackModal(topicId: Int) {
        this.activity.get()?.let {
            // The topic id is passed to the feedback dialog as its chatId.
            FeedbackFragment.newInstance(FeedbackDialogKind.FEEDBACK_FREE_SPEAKING, chatId = topicId).show(it.supportFragmentManager, "FeedbackFragment");
        }
    }

    override fun openChatPractice(chatId: Int, chatDifficulty: String) {
        this.activity.get()?.let {
            val intent = Intent(it, ChatPracticeActivity::class.java)
            intent.putExtra("CHAT_ID_EXTRA", chatId)
            intent.putExtra("CHAT_DIFFICULTY_EXTRA", chatDifficulty)
            // This marks the chat as free speaking, and the key must match what
            // ChatPracticeActivity reads.
            intent.putExtra("IS_FREE_SPEAKING_EXTRA", true)
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_LIST)
            it.startActivity(intent)
        }
    }

    override fun openPaywall() {
        this.activity.get()?.let {
            val intent = Intent(it, PaywallActivity::class.java)
            // Source is sent as a typed extra, so the paywall can tell that it was opened from
            // this list.
            intent.putExtra("ACTIVITY_SOURCE_EXTRA", Source.FREE_SPEAKING_LIST)
            it.startActivity(intent)
        }
    }

}
