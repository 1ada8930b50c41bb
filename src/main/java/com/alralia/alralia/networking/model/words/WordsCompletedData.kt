/*
 * Gson response that pairs the completed word-progress items with the success_train_count counter.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsCompletedData(
    val completed: List<WordsProgressItem>,
    @SerializedName("success_train_count")
    val successTrainCount: Int,
)
