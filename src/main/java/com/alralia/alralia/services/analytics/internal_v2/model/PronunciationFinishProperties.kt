/*
 * Pronunciation-finish payload pairing the practice session id with a required, non-null quality
 * score.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class PronunciationFinishProperties(
        @SerializedName("practice_session_id")
        val practiceSessionId: String,
        val quality: Float
)
