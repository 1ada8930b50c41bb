/*
 * Describes one gift promo; only image is nullable.
 */
package com.alralia.alralia.networking.model.gift

data class GiftPromo(
    val id: Int,
    val title: String,
    val description: String,
    val image: String?
)
