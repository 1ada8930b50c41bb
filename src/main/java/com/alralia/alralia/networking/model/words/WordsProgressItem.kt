/*
 * One word's progress entry as it appears in the statistics lists, with train and mistake counts
 * and a completed flag.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

/**
 * Only voiceOver is declared nullable, and it reads from the voice_over key.
 */
data class WordsProgressItem(
    val id: Int,
    val word: String,
    @SerializedName("train_total")
    val trainTotal: Int,
    @SerializedName("mistake_total")
    val mistakeTotal: Int,
    val completed: Boolean,
    val translation: String,
    val transcription: String,
    @SerializedName("voice_over")
    val voiceOver: String?
)
