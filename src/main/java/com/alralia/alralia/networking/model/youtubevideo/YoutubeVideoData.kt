package com.alralia.alralia.networking.model.youtubevideo

/**
 * The list arrives under the JSON key "data".
 */
data class YoutubeVideoData(
    val data: List<YoutubeVideo>
)
