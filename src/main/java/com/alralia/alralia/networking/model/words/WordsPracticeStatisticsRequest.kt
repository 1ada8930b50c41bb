/*
 * Request body listing word ids for statistics; words defaults to null.
 */
package com.alralia.alralia.networking.model.words

data class WordsPracticeStatisticsRequest(
    val words: List<Int>? = null
)
