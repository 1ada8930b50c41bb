/*
 * Gson model of one achievement, holding three nullable image strings, a state string and three
 * amount counters, with snake_case keys mapped to camelCase properties.
 */
package com.alralia.alralia.networking.model.words

import com.google.gson.annotations.SerializedName

data class WordsAchievementItem(
    val id: Int,
    val image: String?,
    @SerializedName("share_image")
    val shareImage: String?,
    @SerializedName("big_image")
    val bigImage: String?,
    val state: String,
    @SerializedName("total_amount")
    val totalAmount: Int,
    @SerializedName("in_progress_amount")
    val inProgressAmount: Int,
    @SerializedName("completed_amount")
    val completedAmount: Int
)
