/*
 * Wraps a list of phrases together with the transcription elements, which Gson reads from the
 * transcription_elements key.
 */
package com.alralia.alralia.networking.model.pronunciation

import com.google.gson.annotations.SerializedName

data class PronunciationPhrasesData(
    val data: List<PronunciationPhrase>,
    @SerializedName("transcription_elements")
    val transcriptionElements: List<TranscriptionElement>
)
