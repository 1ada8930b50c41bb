/*
 * Gson model of one gift code, where the total_month key maps to totalMonths.
 */
package com.alralia.alralia.networking.model.gift

import com.google.gson.annotations.SerializedName

data class GiftPurchase(
    val code: String,
    @SerializedName("total_month")
    val totalMonths: Int,
    val activated: Boolean
)
