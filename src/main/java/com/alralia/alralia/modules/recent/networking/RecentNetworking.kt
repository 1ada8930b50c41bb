/*
 * Fetches recent data through the API service, turning any thrown exception into a null result.
 */
package com.alralia.alralia.modules.recent.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.recent.RecentData

class RecentNetworking(
    private val apiService: NetworkApiService
) : RecentNetworkingInput {
    override suspend fun fetchRecentData(): RecentData? {
        return try {
            apiService.getRecent()
        } catch (exception: Exception) {
            // Any Exception yields null, so callers see no data rather than an error.
            null
        }
    }
}
