/*
 * Display operations for the topic list screen, from showing the category header with its items
 * and the loader to opening follow-up screens or closing. Every method returns Unit, so results
 * reach the view only through these calls.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.presenter

import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem

interface FreeSpeakingTopicListPresenterInput {
    fun presentTopicsList(
        categoryImage: String,
        categoryName: String,
        items: List<FreeSpeakingTopicListItem>
    )

    fun close()

    fun presentTopic(topicId: Int, difficulty: String)

    fun presentLoaderState(visible: Boolean)

    fun presentFeedbackModal(topicId: Int)

    fun presentPaywall()

    fun presentWinbackOffer()
}
