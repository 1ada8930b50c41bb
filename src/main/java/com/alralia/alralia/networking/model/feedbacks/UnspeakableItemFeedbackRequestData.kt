/*
 * Holds a Gson-serialized feedback body with an optional pack, integer list and rating, plus app
 * details.
 */
package com.alralia.alralia.networking.model.feedbacks

import com.google.gson.annotations.SerializedName

/**
 * Pack, words and rate are all nullable, and platform is ANDROID by default.
 */
data class UnspeakableItemFeedbackRequestData(
    val pack: Int?,
    val words: List<Int>?,
    val rate: Int?,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("app_name") val appName: String,
    val platform: String = "ANDROID"
)
