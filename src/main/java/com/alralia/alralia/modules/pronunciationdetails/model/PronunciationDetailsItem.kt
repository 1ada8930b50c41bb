/*
 * Holds one word with its transcription and per-symbol elements, plus mutable index ranges, a
 * favorites flag defaulting to true, and ids defaulting to null.
 */
package com.alralia.alralia.modules.pronunciationdetails.model

data class PronunciationDetailsItem(
    val word: String,
    val transcription: String,
    val transcriptionElements: List<TranscriptionElementItem>,
    var transcriptionStartIndex: Int = 0,
    var transcriptionEndIndex: Int = 0,
    var wordStartIndex: Int = 0,
    var wordEndIndex: Int = 0,
    var availableInFavorites: Boolean = true,
    var wordId: Int? = null,
    var favoriteId: Int? = null
)
