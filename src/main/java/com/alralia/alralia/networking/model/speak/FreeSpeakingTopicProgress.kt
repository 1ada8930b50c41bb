/*
 * Holds progress on one free-speaking topic, as Gson reads it from JSON.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

/**
 * Names differ from keys: quality reads "quality_avg", averageLevel "avg_cefr", nativeness
 * "nativeness_percent".
 */
data class FreeSpeakingTopicProgress(
    @SerializedName("goals_passed") val goalsPassed: Int,
    @SerializedName("quality_avg") val quality: Float,
    val completed: Boolean,
    @SerializedName("avg_cefr") val averageLevel: String?,
    @SerializedName("nativeness_percent") val nativeness: Float?
)
