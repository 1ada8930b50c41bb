/*
 * Contract for loading a category's topics for the given supported goals; the implementation
 * returns null when loading fails.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.networking

import com.alralia.alralia.networking.model.speak.FreeSpeakingCategoryTopicsResponse

interface FreeSpeakingTopicListNetworkingInput {
    suspend fun getFreeSpeakingTopics(categoryId: Int, supportedGoals: List<String>): FreeSpeakingCategoryTopicsResponse?
}
