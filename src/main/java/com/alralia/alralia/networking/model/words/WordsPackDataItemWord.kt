/*
 * Gson model of a word with its transcription and translation, where voiceOver may be null.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsPackDataItemWord(
    val id: Int,
    val transcription: String,
    val translation: String,
    val text: String,
    @SerializedName("voice_over")
    val voiceOver: String?,
)
