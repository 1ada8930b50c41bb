/*
 * Gson response that pairs the in-progress word-progress items with success_train_count, in the
 * same shape as the completed-words response.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsInProgressData(
    @SerializedName("in_progress")
    val inProgress: List<WordsProgressItem>,
    @SerializedName("success_train_count")
    val successTrainCount: Int,
)
