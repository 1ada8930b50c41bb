/*
 * Gson wrapper that maps the promo JSON array onto giftPromoList.
 */
package com.alralia.alralia.networking.model.gift

import com.google.gson.annotations.SerializedName

data class GiftPromoListResponse(
    @SerializedName("promo")
    val giftPromoList: List<GiftPromo>
)
