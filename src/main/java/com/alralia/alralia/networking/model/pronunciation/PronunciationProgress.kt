/*
 * Holds the saved progress for a phrase: the overall quality, an optional audio file, the result
 * list, per-phoneme probabilities and the English level, all read from snake_case JSON keys.
 */
package com.alralia.alralia.networking.model.pronunciation

import com.google.gson.annotations.SerializedName

class PronunciationProgress(
    @SerializedName("pronunciation_quality")
    val pronunciationQuality: Float,
    @SerializedName("audio_file")
    val audioFile: String?,
    val results: List<PronunciationResult>,
    @SerializedName("phonemes_probabilities")
    val phonemesProbabilities: List<Float>,
    @SerializedName("english_level")
    val englishLevel: String
)
