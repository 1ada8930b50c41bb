package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

// region -----------------------------------------Tips Properties-----------------------------------------
internal data class TipsOpenProperties(
    val ids: List<Int>,
    @SerializedName("episode_id") val episodeId: Int?,
    @SerializedName("practice_session_id") val practiceSessionId: String,
    @SerializedName("from_journey") val fromJourney: Boolean,
)
