/*
 * Answer for one word, serialized under the property names unchanged.
 */
package com.alralia.alralia.networking.model.words

data class WordSelectionAnswer(
    val word: Int,
    val skipped: Boolean
)
