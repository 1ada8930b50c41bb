/*
 * Request body whose single count Gson writes under the key unspeakable_words_count.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class DailyWordsCountRequest(
    @SerializedName("unspeakable_words_count")
    val unspeakableWordsCount: Int
)
