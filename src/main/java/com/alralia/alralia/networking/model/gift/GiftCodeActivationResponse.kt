/*
 * Gson model of an activation result, where the total_month key maps to totalMonths.
 */
package com.alralia.alralia.networking.model.gift

import com.google.gson.annotations.SerializedName

data class GiftCodeActivationResponse(
    val result: Boolean,
    @SerializedName("total_month")
    val totalMonths: Int
)
