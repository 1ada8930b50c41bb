/*
 * Fetches words practice statistics for the reward screen through the shared API service. Any
 * exception the call throws becomes a null result.
 */
package com.alralia.alralia.modules.wordsreward.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsData
import com.alralia.alralia.networking.model.words.WordsPracticeStatisticsRequest

class WordsRewardNetworking(private val apiService: NetworkApiService): WordsRewardNetworkingInput {

    override suspend fun retrieveWordsPracticeStatistics(
        request: WordsPracticeStatisticsRequest
    ): WordsPracticeStatisticsData? {
        return try {
            apiService.retrieveWordsPracticeStatistics(request)
        } catch (error: Exception) {
            // Network failures and API errors both reach the caller as the same null.
            null
        }
    }

}
