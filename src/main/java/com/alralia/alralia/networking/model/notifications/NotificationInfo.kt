/*
 * Describes one notification item together with its streak records, its freeze count and whether
 * it is enabled.
 */
package com.alralia.alralia.networking.model.notifications

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.streak.StreakData

/**
 * Only notificationTime is nullable; the JSON key id maps to itemId, and other keys map to their
 * snake_case names.
 */
data class NotificationInfo(
    @SerializedName("id") val itemId: Int,
    val title: String,
    val type: String,
    @SerializedName("notification_time") val notificationTime: String?,
    @SerializedName("notification_enabled") val notificationEnabled: Boolean,
    @SerializedName("number_of_freezes") val numberOfFreezes: Int,
    val streaks: List<StreakData>
)
