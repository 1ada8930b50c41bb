/*
 * A wrapper whose purchases field holds the list of GiftPurchase entries.
 */
package com.alralia.alralia.networking.model.gift

data class GiftPurchaseListResponse(
    val purchases: List<GiftPurchase>
)
