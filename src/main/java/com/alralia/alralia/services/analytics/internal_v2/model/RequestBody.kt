/*
 * Event envelope holding an event name and its properties payload, plus application, device, user
 * and session context.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class RequestBody(
        val event: String,
        val properties: Any?,
        @SerializedName("application_info")
        val applicationInfo: ApplicationInfo,
        @SerializedName("device_info")
        val deviceInfo: DeviceInfo,
        @SerializedName("user_info")
        val userInfo: UserInfo,
        @SerializedName("session_id")
        val sessionId: String
)
