/*
 * Recommended video parsed by Gson; snake_case keys map to coverVideo and coverImage, and only
 * coverVideo can be reassigned.
 */
package com.alralia.alralia.networking.model.watchpacks

import com.google.gson.annotations.SerializedName

data class RecommendedWatchVideo(
    val id: Int,
    val name: String,
    @SerializedName("cover_video")
    var coverVideo: String?,
    @SerializedName("recommend_cover_image")
    val coverImage: String?,
    val viewed: Boolean,
    val pack: RecommendedWatchPack?,
    val available: Boolean
)
