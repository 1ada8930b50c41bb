/*
 * Wraps one practice session id, emitted by Gson under practice_session_id key.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

internal data class WatchVideoFinishProperties(
    @SerializedName("practice_session_id") val practiceSessionId: String,
)
