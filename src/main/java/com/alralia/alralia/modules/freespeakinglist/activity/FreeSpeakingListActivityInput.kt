/*
 * Declares the display operations a free-speaking list screen implements: loader visibility, the
 * start-chat button's text key and availability, the category list, a category's topics, topics
 * with a selected position, opening chat practice, the feedback modal, the paywall and closing.
 */
package com.alralia.alralia.modules.freespeakinglist.activity

import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingTopicItem

interface FreeSpeakingListActivityInput {
    fun displayLoaderState(visible: Boolean)
    fun displayStartChatButton(buttonTextKey: Int, available: Boolean)
    fun displayCategoryTopics(category: FreeSpeakingCategoryListItem)
    fun displayCategoriesList(items: List<FreeSpeakingCategoryListItem>)
    fun displayTopics(topics: List<FreeSpeakingTopicItem>, selectedPosition: Int)
    fun displayChatPractice(chatId: Int, chatDifficulty: String)
    fun displayFeedbackModal(topicId: Int)
    fun displayPaywall()
    fun close()
}
