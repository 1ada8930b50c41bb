/*
 * Fields reported when a words practice session ends; Gson serializes two of them under snake_case
 * keys.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

data class WordsFinishProperties(
    @SerializedName("practice_session_id")
    val practiceSessionId: String,
    val quality: Float,
    @SerializedName("words_learned_ids")
    val wordsLearnedIds: List<Int>,
)
