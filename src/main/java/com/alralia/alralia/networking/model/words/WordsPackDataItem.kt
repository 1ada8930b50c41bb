/*
 * Gson model of one word's slot in a pack, with its word, position, pack number, training total
 * and mistake total.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsPackDataItem(
    val id: Int,
    val word: WordsPackDataItemWord,
    val position: Int,
    val pack: Int,
    @SerializedName("mistake_total")
    val mistakeTotal: Int,
    @SerializedName("train_total")
    val trainTotal: Int,
    val completed: Boolean,
)
