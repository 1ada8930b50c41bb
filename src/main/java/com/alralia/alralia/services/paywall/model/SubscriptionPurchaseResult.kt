package com.alralia.alralia.services.paywall.model

/**
 * Data class that represents the result of a subscription purchase attempt.
 *
 * @property success Indicates whether the purchase was successful.
 * @property userCancelled Indicates whether the user cancelled the purchase.
 * @constructor Creates a SubscriptionPurchaseResult instance with the specified success status and user cancellation status.
 */
data class SubscriptionPurchaseResult(
    val success: Boolean,
    val userCancelled: Boolean,
)
