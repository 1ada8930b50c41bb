/*
 * Screen operations the activity offers to the module's logic: toggling the loader, showing the
 * category and its topics, or navigating onward.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.activity

import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem

interface FreeSpeakingTopicListActivityInput {
    fun close()
    fun displayLoaderState(visible: Boolean)
    fun displayTopic(topicId: Int, difficulty: String)
    fun displayFeedbackModal(topicId: Int)
    fun displayPaywall()
    fun displayWinbackOffer()
    fun displayCategoryList(categoryImage: String, categoryName: String, items: List<FreeSpeakingTopicListItem>)
}
