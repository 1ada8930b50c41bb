package com.alralia.alralia.networking.model.youtubevideo

import com.google.gson.annotations.SerializedName

/**
 * videoId reads JSON key video_id and is the YouTube id the player loads; image is the cover URL.
 */
data class YoutubeVideo(
    @SerializedName("video_id")
    val videoId: String,
    val image: String
)
