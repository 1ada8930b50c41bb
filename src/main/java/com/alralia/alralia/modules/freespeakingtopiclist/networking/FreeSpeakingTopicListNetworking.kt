/*
 * Loads the topics of one free speaking category through NetworkApiService, turning any thrown
 * exception into a null result instead of passing it to the caller.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.speak.FreeSpeakingCategoryTopicsResponse

class FreeSpeakingTopicListNetworking(private val apiService: NetworkApiService): FreeSpeakingTopicListNetworkingInput {
    override suspend fun getFreeSpeakingTopics(
        categoryId: Int,
        supportedGoals: List<String>
    ): FreeSpeakingCategoryTopicsResponse? {
        // Every exception becomes the same null, so callers cannot see the cause of a failure.
        return try {
            apiService.getFreeSpeakingCategoryTopics(categoryId, supportedGoals)
        } catch (_: Exception ) { null }
    }
}
