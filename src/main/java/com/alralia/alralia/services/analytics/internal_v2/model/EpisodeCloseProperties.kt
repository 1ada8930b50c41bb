/*
 * Mirrors ChatCloseProperties: practice session id and completion rate, serialized under
 * snake_case keys.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class EpisodeCloseProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    @SerializedName("completion_rate")
    val completionRate: Float,
)
