/*
 * Holds one row of the words list and builds it from either a progress item or a pack item, so
 * both sources share one shape.
 */
package com.alralia.alralia.modules.wordslist.model

import com.alralia.alralia.networking.model.words.WordsPackDataItem
import com.alralia.alralia.networking.model.words.WordsProgressItem

/**
 * isPlaying and showTopLine are mutable UI flags; neither secondary constructor sets them, so each
 * starts false.
 */
data class WordListItem(
    val id: Int,
    val text: String,
    val trainTotal: Int,
    val mistakeTotal: Int,
    val completed: Boolean,
    val translation: String,
    val voiceOver: String,
    var isPlaying: Boolean = false,
    var showTopLine: Boolean = false
) {
    /**
     * A missing voice-over becomes an empty string, so voiceOver is never null.
     */
    constructor(model: WordsProgressItem): this(
        model.id,
        model.word,
        model.trainTotal,
        model.mistakeTotal,
        model.completed,
        model.translation,
        model.voiceOver ?: ""
    )

    /**
     * Pack items nest text, translation and voice-over under word, while the counters and
     * completion come from the outer item.
     */
    constructor(model: WordsPackDataItem): this(
        model.id,
        model.word.text,
        model.trainTotal,
        model.mistakeTotal,
        model.completed,
        model.word.translation,
        model.word.voiceOver ?: ""
    )
}
