/*
 * Gson exercise payload with answer options and a correctId read from correct_id; sentence,
 * translation, audio and word are nullable.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsPracticeItemData(
    @SerializedName("correct_id")
    val correctId: Int,
    val options: List<WordsPracticeItemOption>,
    val sentence: String?,
    val translation: String?,
    val audio: String?,
    val word: String?
)
