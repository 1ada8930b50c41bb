/*
 * Navigation contract for the free speaking list screen, implemented by FreeSpeakingListRouter
 * over a weakly held activity.
 */
package com.alralia.alralia.modules.freespeakinglist.router

import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem

interface FreeSpeakingListRouterInput {

    fun close()

    fun openCategoryTopics(category: FreeSpeakingCategoryListItem)

    fun openFeedbackModal(topicId: Int)

    fun openChatPractice(chatId: Int, chatDifficulty: String)

    fun openPaywall()

}
