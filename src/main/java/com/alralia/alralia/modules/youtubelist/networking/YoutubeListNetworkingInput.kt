/*
 * Suspending source of video data, where null means the fetch failed.
 */
package com.alralia.alralia.modules.youtubelist.networking

import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideoData

interface YoutubeListNetworkingInput {
    suspend fun getYoutubeVideos(): YoutubeVideoData?
}
