/*
 * Wraps three API service calls so that no exception from them reaches the caller.
 */
package com.alralia.alralia.modules.main.networking

import com.alralia.alralia.networking.NetworkApiService
import java.time.ZonedDateTime

class MainNetworking(private val apiService: NetworkApiService) : MainNetworkingInput {
    override suspend fun healthCheck() {
        try {
            // The device's current UTC offset in whole seconds, for example 3600 at UTC+1 or
            // -18000 at UTC-5, sent along with the health check.
            val offsetSeconds = ZonedDateTime.now().offset.totalSeconds

            apiService.healthCheck(offsetSeconds)
        } catch (ex: Exception) {
        }
    }

    override suspend fun prepareUnspeakable() {
        try {
            apiService.prepareUnspeakable()
        } catch (ex: Exception) {
        }
    }

    /**
     * Any failure of the cancellation-state request yields false, so a network error never shows
     * the winback offer.
     */
    override suspend fun getShowWinbackOffer(): Boolean {
        return try {
            apiService.getSubscriptionCancellationState().state
        } catch (ex: Exception) {
            false
        }
    }
}
