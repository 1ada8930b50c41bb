/*
 * Gson writes the session id and Float completion rate under practice_session_id and
 * completion_rate keys.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

internal data class WatchVideoCloseProperties(
    @SerializedName("practice_session_id") val practiceSessionId: String,
    @SerializedName("completion_rate") val completionRate: Float,
)
