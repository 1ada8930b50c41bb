/*
 * Fetches episode data through the API service and turns any thrown exception into a null result.
 */
package com.alralia.alralia.modules.review.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.practice.EpisodeData

class ReviewNetworking(
    private val apiService: NetworkApiService
) : ReviewNetworkingInput {
    /**
     * Callers must treat null as a failed fetch.
     */
    override suspend fun getEpisodeData(episodeId: Int): EpisodeData? = try {
        apiService.getEpisode(episodeId)
    } catch (e: Exception) {
        null
    }
}
