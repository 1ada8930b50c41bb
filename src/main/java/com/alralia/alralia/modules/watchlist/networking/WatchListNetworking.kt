package com.alralia.alralia.modules.watchlist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.watchpacks.WatchPackData

class WatchListNetworking(private val apiService: NetworkApiService): WatchListNetworkingInput {

    override suspend fun getWatchPack(packId: Int): WatchPackData? {
        return try {
            apiService.getWatchPackById(packId)
        } catch (e: Exception) {
            null
        }
    }

}
