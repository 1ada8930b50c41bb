/*
 * Suspend contract for submitting subscription-cancellation feedback, so callers must run it from
 * a coroutine.
 */
package com.alralia.alralia.modules.winbackoffer.networking

import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData

interface WinbackOfferNetworkingInput {
    suspend fun sendSubscriptionCancellationFeedback(data: CancelSubscriptionFeedbackData)
}
