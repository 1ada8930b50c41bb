/*
 * Holds only a list of Int ids, without SerializedName override.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

internal data class WordsAddToPracticeProperties(
    val ids: List<Int>,
)
