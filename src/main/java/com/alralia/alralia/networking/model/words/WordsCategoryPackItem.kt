/*
 * Gson-mapped description of one word pack in a category, with its progress counts and free-access
 * flag; SerializedName maps the snake_case JSON keys to camelCase properties.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsCategoryPackItem(
    val id: Int,
    val title: String,
    val cover: String?,
    val position: Int,
    val translation: String,
    @SerializedName("words_count")
    val wordsCount: Int,
    val progress: WordsCategoryPackItemProgress,
    @SerializedName("available_for_free")
    val availableForFree: Boolean,
    @SerializedName("english_level")
    val englishLevel: String?,
)
