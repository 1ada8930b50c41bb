/*
 * Response wrapping the words to learn together with an unspeakable words count.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsToLearnData(
    val data: List<WordsToLearnItem>,
    @SerializedName("unspeakable_words_count")
    val unspeakableWordsCount: Int
)
