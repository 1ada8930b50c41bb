/*
 * Builds the screen-level word item from the networking model and can also create a placeholder
 * item.
 */
package com.alralia.alralia.modules.wordstolearn.model

import kotlin.random.Random
import com.alralia.alralia.networking.model.words.WordsToLearnItem as WordsToLearnItemModel

data class WordsToLearnItem(
    val id: Int,
    val word: String,
    val translation: String,
    val audio: String,
) {

    /**
     * When showTranslation is false, the translation field holds the description lines joined by
     * newlines, or "" if there is no description. A missing voiceOver becomes "".
     */
    constructor(model: WordsToLearnItemModel, showTranslation: Boolean) : this(
        id = model.id,
        word = model.word,
        translation = if (showTranslation) {
            model.translation
        } else {
            model.description?.joinToString("\n") ?: ""
        },
        audio = model.voiceOver ?: "",
    )

    companion object {

        // Random.nextInt excludes the upper bound, so the id is always negative. Because it is
        // random, two placeholders usually differ by id in the diff callback.
        fun createEmptyModel(): WordsToLearnItem = WordsToLearnItem(
            id = Random.nextInt(Int.MIN_VALUE, 0),
            word = "",
            translation = "",
            audio = ""
        )

    }
}
