/*
 * Pronunciation-start payload sharing the practice_session_id key with the close and finish
 * payloads; phrase pack and episode ids may both be null.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class PronunciationStartProperties(
        @SerializedName("phrase_pack_id")
        val phrasePackId: Int?,
        @SerializedName("episode_id")
        val episodeId: Int?,
        @SerializedName("practice_session_id")
        val practiceSessionId: String,
        @SerializedName("from_journey")
        val fromJourney: Boolean
)
