/*
 * Gson practice-session response with main and repeat exercise lists, plus two totals read from
 * the speakable_total_* JSON keys.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsPracticeData(
    val data: List<WordsPracticeItem>,
    @SerializedName("repeat_data")
    val repeatData: List<WordsPracticeItem>,
    @SerializedName("speakable_total_in_progress")
    val wordsInProgressTotal: Int,
    @SerializedName("speakable_total_completed")
    val wordsLearnedTotal: Int,
)
