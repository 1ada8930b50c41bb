package com.alralia.alralia.networking.model.faq

/**
 * The FAQ topics arrive under the JSON key "data", in display order.
 */
data class FaqResponse(
    val data: List<FaqItem>
)
