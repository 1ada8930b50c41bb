/*
 * Mirrors ChatFinishProperties: session id under practice_session_id, quality under its own name.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class EpisodeFinishProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    val quality: Float,
)
