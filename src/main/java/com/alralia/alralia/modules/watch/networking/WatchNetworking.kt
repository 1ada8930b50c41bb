/*
 * Fetches watch packs and achievement progress through the shared API service. Any exception
 * thrown by either call becomes a null result, so callers handle failure with a null check instead
 * of a try/catch.
 */
package com.alralia.alralia.modules.watch.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.watchpacks.WatchPacksData

class WatchNetworking(
    private val apiService: NetworkApiService) : WatchNetworkingInput {

    override suspend fun getWatchPacks(): WatchPacksData? {
        return try {
            apiService.getWatchPacks()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getAchievementsProgress(): AchievementsProgressData?{
        return try {
            apiService.getAchievementsProgress()
        } catch (e: Exception) {
            null
        }
    }

}
