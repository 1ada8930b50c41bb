package com.alralia.alralia.networking.model.favorites

import com.google.gson.annotations.SerializedName

/**
 * favoriteId reads "favorite_id"; it is the id to delete the favorite with later.
 */
data class FavoritesAddResponse(
    val ok: Boolean,
    @SerializedName("favorite_id")
    val favoriteId: Int?
)
