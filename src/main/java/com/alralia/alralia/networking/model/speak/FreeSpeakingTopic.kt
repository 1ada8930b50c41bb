/*
 * Describes one free-speaking topic as Gson reads it, with snake_case JSON keys mapped to
 * camelCase properties.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

/**
 * Image fields, description, phrase limit and progress are declared nullable, so callers must
 * handle their absence.
 */
data class FreeSpeakingTopic(
    val id: Int,
    val image: String?,
    @SerializedName("small_image") val smallImage: String?,
    @SerializedName("smallest_image") val smallestImage: String?,
    val description: String?,
    @SerializedName("max_users_phrase_count") val maxUsersPhraseCount: Int?,
    @SerializedName("goals_count") val goalsCount: Int,
    @SerializedName("show_first") val showFirst: Boolean,
    val progress: FreeSpeakingTopicProgress?
)
