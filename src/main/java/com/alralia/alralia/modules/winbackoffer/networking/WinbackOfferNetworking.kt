/*
 * Sends cancellation feedback through NetworkApiService inside a try block, so the suspend call
 * returns normally whether the request succeeds or throws any Exception.
 */
package com.alralia.alralia.modules.winbackoffer.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.cancelsubscription.CancelSubscriptionFeedbackData

class WinbackOfferNetworking(
    private val apiService: NetworkApiService,
) : WinbackOfferNetworkingInput {

    override suspend fun sendSubscriptionCancellationFeedback(data: CancelSubscriptionFeedbackData) {
        try {
            apiService.sendSubscriptionCancellationFeedback(data)
        } catch (e: Exception) {
            // Only the stack trace is printed; the caller receives no result or error from this
            // method.
            e.printStackTrace()
        }
    }
}
