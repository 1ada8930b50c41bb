/*
 * Builds the progress body that is sent for a phrase, and Gson writes each property under its
 * annotated key, so phraseID goes out as phrase.
 */
package com.alralia.alralia.networking.model.pronunciation

import com.google.gson.annotations.SerializedName

/**
 * The defaults let an instance start mostly empty and be filled in through its var properties, but
 * journeyUnitId and englishLevel have no default and must always be passed.
 */
data class PronunciationProgressRequestData(
    @SerializedName("audio_file")
    var audioFile: String? = "",
    @SerializedName("phrase")
    var phraseID: Int = -1,
    @SerializedName("pronunciation_quality")
    var quality: Float = 0f,
    @SerializedName("fluency_quality")
    var fluencyQuality: Float = 0f,
    @SerializedName("intonation_quality")
    var intonationQuality: Float = 0f,
    @SerializedName("chars_per_second")
    var charsPerSecond: Float = 0f,
    @SerializedName("journey_unit")
    val journeyUnitId: Int?,
    var results: List<PronunciationResult>? = null,
    @SerializedName("phonemes_probabilities")
    var phonemesProbabilities: List<Float>? = null,
    @SerializedName("english_level")
    var englishLevel: String
)
