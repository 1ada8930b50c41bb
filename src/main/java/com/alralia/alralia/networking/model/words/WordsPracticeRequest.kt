/*
 * Body of a words practice request, with Gson mapping the snake_case JSON keys.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.modules.words.model.WordsPracticeKind

/**
 * Every field defaults to null, so callers can pass any subset of kind, pack and word list.
 */
data class WordsPracticeRequest(
    @SerializedName("words_type")
    val wordsType: WordsPracticeKind? = null,
    @SerializedName("pack_id")
    val packId: Int? = null,
    val words: List<Int>? = null
)
