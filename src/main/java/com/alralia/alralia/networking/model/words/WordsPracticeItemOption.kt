/*
 * One answer option with an id and word, plus nullable translation and audio.
 */
package com.alralia.alralia.networking.model.words

data class WordsPracticeItemOption(
    val id: Int,
    val word: String,
    val translation: String?,
    val audio: String?
)
