/*
 * One word to learn, with its transcription and translation, and optional description lines and
 * voice_over.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsToLearnItem(
    val id: Int,
    val word: String,
    val transcription: String,
    val translation: String,
    val description: List<String>?,
    @SerializedName("voice_over")
    val voiceOver: String?
)
