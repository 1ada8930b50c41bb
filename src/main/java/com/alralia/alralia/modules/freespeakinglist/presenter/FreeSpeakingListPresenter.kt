/*
 * Relays each presentation request to the list activity through a weak reference, so a call made
 * after the activity has been collected does nothing. The one piece of logic picks the start chat
 * button title from the availability and progress flags. Every other method passes its arguments
 * to the matching display method unchanged.
 */
package com.alralia.alralia.modules.freespeakinglist.presenter

import com.alralia.alralia.R
import com.alralia.alralia.modules.freespeakinglist.activity.FreeSpeakingListActivityInput
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingTopicItem
import java.lang.ref.WeakReference

class FreeSpeakingListPresenter(
    private val activity: WeakReference<FreeSpeakingListActivityInput>
) : FreeSpeakingListPresenterInput {

    override fun close() {
        this.activity.get()?.close()
    }

    override fun presentLoaderState(visible: Boolean) {
        this.activity.get()?.displayLoaderState(visible)
    }

    override fun presentCategoriesList(items: List<FreeSpeakingCategoryListItem>) {
        this.activity.get()?.displayCategoriesList(items)
    }

    override fun presentCategoryTopics(category: FreeSpeakingCategoryListItem) {
        this.activity.get()?.displayCategoryTopics(category)
    }

    override fun presentFeedbackModal(topicId: Int) {
        this.activity.get()?.displayFeedbackModal(topicId)
    }

    override fun presentStartChatButton(available: Boolean, started: Boolean) {
        // The order of the branches matters because unavailability wins over progress. With
        // available=false and started=true the title is the unlock string, not continue. Only
        // available=true with started=false reaches the start title.
        val startChatButtonTitle = when {
            !available -> R.string.screen_journey_unlock
            started -> R.string.common_continue
            else -> R.string.personalizing_button_start
        }
        // The activity receives a string resource id rather than text, along with the unchanged
        // available flag.
        this.activity.get()?.displayStartChatButton(startChatButtonTitle, available)
    }

    override fun presentChatPractice(chatId: Int, chatDifficulty: String) {
        this.activity.get()?.displayChatPractice(chatId, chatDifficulty)
    }

    override fun presentPaywall() {
        this.activity.get()?.displayPaywall()
    }

    override fun presentTopics(topics: List<FreeSpeakingTopicItem>, selectedPosition: Int) {
        this.activity.get()?.displayTopics(topics, selectedPosition)
    }

}
