/*
 * Chat start properties; id and level keep their names, while the others map to snake_case keys.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class ChatStartProperties(
    val id: Int,

    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    val level: String,

    @SerializedName("from_journey")
    val fromJourney: Boolean,
)
