/*
 * Response carrying words practice statistics as completed and in-progress item lists, each with
 * its own total, plus a percent and a success count.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

/**
 * The speakable_* JSON keys map to wordsInProgressTotal and wordsLearnedTotal, so these property
 * names do not match their keys.
 */
data class WordsPracticeStatisticsData(
    val completed: List<WordsProgressItem>,
    @SerializedName("total_completed")
    val totalCompleted: Int,
    @SerializedName("in_progress")
    val inProgress: List<WordsProgressItem>,
    @SerializedName("total_in_progress")
    val totalInProgress: Int,
    val percent: Int,
    @SerializedName("success_train_count")
    val successTrainCount: Int,
    @SerializedName("speakable_total_in_progress")
    val wordsInProgressTotal: Int,
    @SerializedName("speakable_total_completed")
    val wordsLearnedTotal: Int
)
