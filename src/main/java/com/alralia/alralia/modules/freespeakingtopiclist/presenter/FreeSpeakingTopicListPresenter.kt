/*
 * Forwards each presentation request one-to-one to the topic list activity, which it holds only
 * through a WeakReference. Every method reads the reference again when it is called, so once the
 * activity has been collected the call is silently dropped rather than failing. No state is kept
 * between calls, and the display work itself is done by the activity, reached only through its
 * input interface.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.presenter

import com.alralia.alralia.modules.freespeakingtopiclist.activity.FreeSpeakingTopicListActivityInput
import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem
import java.lang.ref.WeakReference

class FreeSpeakingTopicListPresenter(private val activity: WeakReference<FreeSpeakingTopicListActivityInput>): FreeSpeakingTopicListPresenterInput {
    override fun presentTopicsList(categoryImage: String, categoryName: String, items: List<FreeSpeakingTopicListItem>) {
        activity.get()?.displayCategoryList(categoryImage, categoryName, items)
    }

    override fun close() {
        activity.get()?.close()
    }

    override fun presentTopic(topicId: Int, difficulty: String) {
        activity.get()?.displayTopic(topicId, difficulty)
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentFeedbackModal(topicId: Int) {
        activity.get()?.displayFeedbackModal(topicId)
    }

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun presentWinbackOffer() {
        activity.get()?.displayWinbackOffer()
    }

}
