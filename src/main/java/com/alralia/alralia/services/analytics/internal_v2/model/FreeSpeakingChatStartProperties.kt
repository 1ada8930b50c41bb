package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * FreeSpeakingChatStart properties.
 *
 * @property id Chat id.
 * @property practiceSessionId Practice session id.
 * @property fromJourney From journey.
 */
data class FreeSpeakingChatStartProperties(
    val id: Int,

    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    @SerializedName("from_journey")
    val fromJourney: Boolean,
)
