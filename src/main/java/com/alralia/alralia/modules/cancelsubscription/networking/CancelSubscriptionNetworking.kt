/*
 * Forwards cancellation feedback to the API service and catches any exception it throws, printing
 * the stack trace, so a failed send never reaches the caller.
 */
package com.alralia.alralia.modules.cancelsubscription.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData

class CancelSubscriptionNetworking(
    private val apiService: NetworkApiService,
) : CancelSubscriptionNetworkingInput {

    override suspend fun sendSubscriptionCancellationFeedback(data: CancelSubscriptionFeedbackData) {
        try {
            apiService.sendSubscriptionCancellationFeedback(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
