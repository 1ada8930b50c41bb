package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

// region -----------------------------------------Watch video Properties-----------------------------------------
internal data class WatchVideoStartProperties(
    val id: Int,
    @SerializedName("practice_session_id") val practiceSessionId: String,
    @SerializedName("from_journey") val fromJourney: Boolean,
)
