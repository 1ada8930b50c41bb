package com.alralia.alralia.modules.freespeakinglist.interactor

import com.alralia.alralia.modules.freespeakinglist.model.FreeSpeakingCategoryListItem

interface FreeSpeakingListInteractorInput {
    /**
     * Logs the view and reloads topics, cancelling any unfinished earlier load.
     */
    fun onResume()
    fun close()
    // Asks interactor to show topics for category represented by the item.
    fun requestCategoryTopics(item: FreeSpeakingCategoryListItem)
    // Set current free speaking topic item at position.
    fun setCurrentFreeSpeakingTopic(position: Int)
    // Start chat with selected topic
    fun startSelectedChat()

}
