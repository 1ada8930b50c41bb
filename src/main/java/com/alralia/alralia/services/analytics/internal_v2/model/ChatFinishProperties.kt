/*
 * Session id plus quality; unannotated, quality keeps its Kotlin name as JSON key.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class ChatFinishProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,

    val quality: Float,
)
