/*
 * Holds only the practice session id, written by Gson as practice_session_id.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

internal data class TipsFinishProperties(
    @SerializedName("practice_session_id") val practiceSessionId: String,
)
