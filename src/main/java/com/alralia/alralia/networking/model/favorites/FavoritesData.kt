package com.alralia.alralia.networking.model.favorites

import com.google.gson.annotations.SerializedName

/**
 * One page of favorites; totalCount ("total_count") counts every favorite of the kind asked for.
 */
data class FavoritesData(
    val data: List<FavoritesItem>,
    @SerializedName("total_count")
    val totalCount: Int
)
