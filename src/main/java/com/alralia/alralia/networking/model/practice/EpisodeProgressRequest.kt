/*
 * Request body for reporting progress on an episode, which Gson serializes under the snake_case
 * keys given; every field except the episode id may be null.
 */
package com.alralia.alralia.networking.model.practice

import com.google.gson.annotations.SerializedName

data class EpisodeProgressRequest(
    @SerializedName("episode")
    val episodeID: Int,
    @SerializedName("training_quality")
    val trainingQuality: Float?,
    @SerializedName("oscar_quality")
    val oscarQuality: Float?,
    @SerializedName("segments_progress")
    val segmentProgressList: List<SegmentProgress>?,
    @SerializedName("journey_unit")
    val journeyUnitId: Int?
)
