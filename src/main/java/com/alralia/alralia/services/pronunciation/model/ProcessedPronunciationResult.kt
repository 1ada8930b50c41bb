/*
 * Holds a scored pronunciation attempt: its transcription, word indices split into correct,
 * incorrect and error lists, and one score.
 */
package com.alralia.alralia.services.pronunciation.model

import com.alralia.alralia.networking.model.practice.WordIndex

data class ProcessedPronunciationResult(
  val transcription: String,
  val incorrectIndices: List<WordIndex>,
  val correctIndices: List<WordIndex>,
  val errorIndices: List<WordIndex>,
  val score: Float
)
