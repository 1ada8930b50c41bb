/*
 * Holds one phrase as Gson reads it: its text, transcription and translation, optional cover media
 * and audio, and the optional saved progress for it.
 */
package com.alralia.alralia.networking.model.pronunciation

import com.google.gson.annotations.SerializedName

data class PronunciationPhrase(
    val id: Int,
    val text: String,
    @SerializedName("cover_image")
    val coverImage: String?,
    @SerializedName("cover_video")
    val coverVideo: String?,
    val transcription: String,
    val audio: String?,
    val translation: String,
    val progress: PronunciationProgress?
)
