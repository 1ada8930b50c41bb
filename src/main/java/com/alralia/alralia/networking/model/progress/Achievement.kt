/*
 * Gson model of one achievement, mapping snake_case JSON keys to properties; the three image
 * fields may be null.
 */
package com.alralia.alralia.networking.model.progress

import com.google.gson.annotations.SerializedName

data class Achievement(
    val id: Int,
    val amount: Int,
    val image: String?,
    @SerializedName("share_image")
    val shareImage: String?,
    @SerializedName("big_image")
    val bigImage: String?,
    val state: String,
    @SerializedName("total_amount")
    val totalAmount: Int
)
