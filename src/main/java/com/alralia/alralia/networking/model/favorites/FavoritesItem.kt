package com.alralia.alralia.networking.model.favorites

import com.google.gson.annotations.SerializedName

/**
 * One saved phrase or word; favoriteId reads "favorite_id" and also keys the next page.
 */
data class FavoritesItem(
    val id: Int,
    val text: String,
    val translation: String?,
    @SerializedName("favorite_id")
    val favoriteId: Int
)
