/*
 * Carries the practice session id and completion rate, serialized by Gson under snake_case keys.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

internal data class TipsCloseProperties(
    @SerializedName("practice_session_id") val practiceSessionId: String,
    @SerializedName("completion_rate") val completionRate: Float,
)
