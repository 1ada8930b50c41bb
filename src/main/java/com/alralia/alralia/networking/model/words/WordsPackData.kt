/*
 * Gson response holding a pack's word entries and its successful-training count.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsPackData(
    val data: List<WordsPackDataItem>,
    @SerializedName("success_train_count")
    val successTrainCount: Int,
)
