/*
 * Body reporting one word's practice result; only mistakeTotal may be null.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

/**
 * The word is an Int, and it is sent with the train_total and mistake_total counts.
 */
data class WordsPracticeResultRequest(
    val word: Int,
    @SerializedName("train_total")
    val trainTotal: Int,
    @SerializedName("mistake_total")
    val mistakeTotal: Int?
)
