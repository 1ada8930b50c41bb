/*
 * Request body whose only field is a numeric id.
 */
package com.alralia.alralia.networking.model.words

data class WordsDifficultyRequest(
    val id: Int,
)
