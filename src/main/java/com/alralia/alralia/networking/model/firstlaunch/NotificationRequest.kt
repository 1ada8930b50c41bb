/*
 * Sends whether notifications are enabled, plus a time held as a plain String, under snake_case
 * keys.
 */
package com.alralia.alralia.networking.model.firstlaunch

import com.google.gson.annotations.SerializedName

data class NotificationRequest(
    @SerializedName("notification_enabled")
    val notificationEnabled: Boolean,
    @SerializedName("notification_time")
    val notificationTime: String
)
