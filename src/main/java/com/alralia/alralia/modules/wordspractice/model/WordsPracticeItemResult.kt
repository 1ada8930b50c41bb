/*
 * Holds whether the answer for one word id was correct.
 */
package com.alralia.alralia.modules.wordspractice.model

data class WordsPracticeItemResult(
    val wordId: Int,
    val isCorrect: Boolean
)
