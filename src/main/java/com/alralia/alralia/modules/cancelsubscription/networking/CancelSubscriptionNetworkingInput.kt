/*
 * Declares the suspending call that submits cancellation feedback, run inside the caller's
 * coroutine.
 */
package com.alralia.alralia.modules.cancelsubscription.networking

import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData

interface CancelSubscriptionNetworkingInput {

    suspend fun sendSubscriptionCancellationFeedback(data: CancelSubscriptionFeedbackData)
}
