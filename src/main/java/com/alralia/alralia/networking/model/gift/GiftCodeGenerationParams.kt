/*
 * Gson parameters that use the total_month and promo_id keys; promoId is nullable, so Kotlin
 * callers can leave it null.
 */
package com.alralia.alralia.networking.model.gift

import com.google.gson.annotations.SerializedName

data class GiftCodeGenerationParams(
    @SerializedName("total_month")
    val totalMonths: Int,
    @SerializedName("promo_id")
    val promoId: Int?
)
