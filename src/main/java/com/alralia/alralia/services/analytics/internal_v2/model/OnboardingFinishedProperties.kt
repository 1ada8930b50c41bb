package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * OnboardingFinished properties.
 *
 * @property totalTimeSeconds Total onboarding time in seconds.
 * @property engagementRate Engagement rate.
 * @property age Age, or null.
 * @property how Rating, or null.
 * @property userLevel User level.
 * @property preferredPracticeTimeMinutes Preferred practice time in minutes.
 * @property notificationEnabled Whether notifications are enabled.
 * @property language Language.
 */
data class OnboardingFinishedProperties(
    @SerializedName("total_time_seconds")
    val totalTimeSeconds: Float,
    @SerializedName("engagement_rate")
    val engagementRate: Float,
    val age: String?,
    val how: Int?,
    @SerializedName("user_level")
    val userLevel: String,
    @SerializedName("preferred_practice_time_minutes")
    val preferredPracticeTimeMinutes: Int,
    @SerializedName("notification_enabled")
    val notificationEnabled: Boolean,
    val language: String,
)
