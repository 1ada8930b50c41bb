/*
 * Gson-mapped model of one word range with its bounds, level, word list and progress counts, plus
 * a difficulty label for analytics.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

class WordsOffsetItem(
    val id: Int,
    val title: String,
    @SerializedName("lower_offset")
    val lowerOffset: Int,
    @SerializedName("upper_offset")
    val upperOffset: Int?,
    @SerializedName("english_level")
    val englishLevel: String?,
    @SerializedName("is_current")
    val isCurrent: Boolean,
    val words: List<String>,
    @SerializedName("words_count")
    val wordsCount: Int,
    val learned: Int,
    @SerializedName("is_completed")
    val isCompleted: Boolean,
) {

    /**
     * A null upperOffset prints as 0, so lower 500 and upper null give "500 - 0".
     */
    fun getAnalyticsDifficulty(): String {
        return "$lowerOffset - ${upperOffset ?: 0}"
    }
}
