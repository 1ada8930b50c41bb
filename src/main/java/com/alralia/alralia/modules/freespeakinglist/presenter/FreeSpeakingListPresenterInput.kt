/*
 * Display requests that the free speaking list screen's logic sends to FreeSpeakingListPresenter,
 * which passes them to the activity. presentStartChatButton takes raw flags and leaves the choice
 * of the title to the implementation.
 */
package com.alralia.alralia.modules.freespeakinglist.presenter

import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem
import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingTopicItem

interface FreeSpeakingListPresenterInput {

    fun close()

    fun presentLoaderState(visible: Boolean)

    fun presentCategoriesList(items: List<FreeSpeakingCategoryListItem>)

    fun presentCategoryTopics(category: FreeSpeakingCategoryListItem)

    fun presentFeedbackModal(topicId: Int)

    fun presentStartChatButton(available: Boolean, started: Boolean)

    fun presentChatPractice(chatId: Int, chatDifficulty: String)

    fun presentPaywall()

    fun presentTopics(topics: List<FreeSpeakingTopicItem>, selectedPosition: Int)

}
