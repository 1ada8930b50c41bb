/*
 * Fetches the video data from NetworkApiService. Any Exception thrown by the call is caught and
 * returned as null, which callers read as a failure.
 */
package com.alralia.alralia.modules.youtubelist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideoData

class YoutubeListNetworking(
    private val apiService: NetworkApiService
) : YoutubeListNetworkingInput {

    override suspend fun getYoutubeVideos(): YoutubeVideoData? {
        return try {
            apiService.getYoutubeVideos()
        } catch (e: Exception) {
            null
        }
    }
}
