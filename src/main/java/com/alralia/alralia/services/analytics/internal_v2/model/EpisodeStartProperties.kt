/*
 * Episode start properties; Gson writes mode as its constant name, e.g. PRACTICE, and from_journey
 * as a boolean.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class EpisodeStartProperties(
    val id: Int,

    val mode: EpisodeStartMode,

    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    @SerializedName("from_journey")
    val fromJourney: Boolean,
)
