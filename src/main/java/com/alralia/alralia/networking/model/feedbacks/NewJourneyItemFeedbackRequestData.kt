/*
 * Carries the body of a feedback request about one item inside a unit, with the app's name and
 * version, serialized by Gson under the annotated snake_case keys.
 */
package com.alralia.alralia.networking.model.feedbacks

import com.google.gson.annotations.SerializedName

/**
 * Only text and rate may be null, and platform is ANDROID unless the caller passes another value.
 */
data class NewJourneyItemFeedbackRequestData(
    val unit: Int,
    val item: Int,
    val text: String?,
    val rate: Int?,
    @SerializedName("current_global_position") val currentGlobalPosition: Int,
    @SerializedName("episode_tips") val episodeTips: Boolean,
    val skipped: Boolean,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_name") val appName: String,
    val platform: String = "ANDROID"
)
