/*
 * Gson model of a word category with its ordering position, free-access flag and a nested list of
 * packs.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsCategoryItem(
    val id: Int,
    val title: String,
    val position: Int,
    val translation: String,
    @SerializedName("available_for_free")
    val availableForFree: Boolean,
    val packs: List<WordsCategoryPackItem>
)
