/*
 * Carries subscription cancellation feedback; Gson writes the version and model fields under
 * snake_case keys.
 */
package com.alralia.alralia.networking.model.cancelsubscription

import com.google.gson.annotations.SerializedName

/**
 * Platform defaults to ANDROID when callers omit it.
 */
data class CancelSubscriptionFeedbackData(
    val reasons: List<String>,
    val text: String,
    @SerializedName("os_version") val osVersion: String,
    @SerializedName("app_version") val appVersion: String,
    @SerializedName("device_model") val deviceModel: String,
    val source: String,
    val platform: String = "ANDROID"
)
