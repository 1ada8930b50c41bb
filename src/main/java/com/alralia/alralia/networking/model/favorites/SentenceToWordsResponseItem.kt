/*
 * One word entry that Gson maps from JSON, with snake_case keys renamed through SerializedName.
 */
package com.alralia.alralia.networking.model.favorites

import com.google.gson.annotations.SerializedName

data class SentenceToWordsResponseItem(
    val id: Int,
    @SerializedName("favorite_id")
    var favoriteId: Int?,
    val favorites: Boolean,
    val word: String,
    val transcription: String?,
    val translation: String?,
    @SerializedName("voice_over")
    val voiceOver: String?,
    val description: List<String>?,
)
