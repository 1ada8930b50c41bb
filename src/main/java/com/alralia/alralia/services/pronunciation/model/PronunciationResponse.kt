/*
 * Models a pronunciation-scoring response read through Gson, with fluency, intonation, speed,
 * predicted text and per-result details.
 */
package com.alralia.alralia.services.pronunciation.model

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.pronunciation.PronunciationResult

/**
 * Two fields map snake_case JSON keys via SerializedName; Gson matches the others by property
 * name.
 */
data class PronunciationResponse(
  val fluency: Float,
  val intonation: Float,
  @SerializedName("chars_per_second")
  val charsPerSecond: Float,
  val pred: String,
  val result: List<PronunciationResult>,
  @SerializedName("char_levels_probs")
  val charLevelsProbs: List<Float>
)
