/*
 * Pronunciation-close payload with session id and completion rate; quality is nullable here,
 * unlike in PronunciationFinishProperties.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class PronunciationCloseProperties(
        @SerializedName("practice_session_id")
        val practiceSessionId: String,
        @SerializedName("completion_rate")
        val completionRate: Float,
        val quality: Float?
)
