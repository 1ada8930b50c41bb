/*
 * Carries practice session id and completion rate, serialized by Gson as practice_session_id and
 * completion_rate.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class ChatCloseProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    @SerializedName("completion_rate")
    val completionRate: Float,
)
