/*
 * Fetches a watch pack by id from the API service, turning every failure except coroutine
 * cancellation into a null result.
 */
package com.alralia.alralia.modules.watchlist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.watchpacks.WatchPackData
import kotlin.coroutines.cancellation.CancellationException

class WatchListNetworking(private val apiService: NetworkApiService): WatchListNetworkingInput {

    override suspend fun getWatchPack(packId: Int): WatchPackData? {
        return try {
            apiService.getWatchPackById(packId)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the calling coroutine still stops it, instead of the
            // cancellation being reported as a missing pack.
            throw e
        } catch (e: Exception) {
            null
        }
    }

}
