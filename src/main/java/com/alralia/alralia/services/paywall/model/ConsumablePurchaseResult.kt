/*
 * Reports a consumable purchase outcome; orderId may be null, and cancellation is flagged apart
 * from success.
 */
package com.alralia.alralia.services.paywall.model

data class ConsumablePurchaseResult(
    val success: Boolean,
    val orderId: String?,
    val userCancelled: Boolean
)
