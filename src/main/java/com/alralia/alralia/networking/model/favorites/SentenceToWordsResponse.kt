package com.alralia.alralia.networking.model.favorites

import com.google.gson.annotations.SerializedName

/**
 * phraseFavoriteID reads "phrase_favorite_id" and is null while the phrase is not a favorite.
 */
data class SentenceToWordsResponse(
    @SerializedName("phrase_favorite_id")
    val phraseFavoriteID: Int?,
    val data: List<SentenceToWordsResponseItem>
)
