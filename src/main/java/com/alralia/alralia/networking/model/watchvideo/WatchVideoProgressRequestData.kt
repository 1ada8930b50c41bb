/*
 * Request body for watch progress: Gson writes videoId as watch_video and the nullable
 * journeyUnitId as journey_unit.
 */
package com.alralia.alralia.networking.model.watchvideo

import com.google.gson.annotations.SerializedName

data class WatchVideoProgressRequestData(
    @SerializedName("watch_video")
    val videoId: Int,
    val completed: Boolean,
    val source: String,
    @SerializedName("journey_unit")
    val journeyUnitId: Int?,
)
