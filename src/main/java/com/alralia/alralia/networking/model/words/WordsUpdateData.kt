package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

/**
 * The counters part of WordsData, fetched alone to refresh the words screen.
 */
data class WordsUpdateData(
    @SerializedName("total_completed")
    val totalCompleted: Int,
    @SerializedName("total_today_completed")
    val totalTodayCompleted: Int,
    @SerializedName("total_in_progress")
    val totalInProgress: Int,
    @SerializedName("total_today_in_progress")
    val totalTodayInProgress: Int,
    @SerializedName("unspeakable_words_count")
    val unspeakableWordsCount: Int,
    val offsets: List<WordsOffsetItem>,
)
