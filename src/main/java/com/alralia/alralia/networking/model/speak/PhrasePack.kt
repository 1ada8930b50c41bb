/*
 * Gson reads one phrase pack, the item type of PhrasePacksResponse's list.
 */
package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

/**
 * Categories holds plain integers, not category objects; the two counts come from snake_case keys.
 */
data class PhrasePack(
    val id: Int,
    val title: String,
    val description: String?,
    val cover: String?,
    val categories: List<Int>,
    val level: String,
    @SerializedName("phrases_count") val phrasesCount: Int,
    @SerializedName("completed_phrases_count") val completedPhrasesCount: Int,
    val available: Boolean,
    val completed: Boolean
)
