/*
 * Wraps the network API service for the progress screen and catches any exception from its three
 * calls, so callers get null or nothing instead of a thrown error.
 */
package com.alralia.alralia.modules.myprogress.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.alralia.networking.model.progress.ProgressData

class MyProgressNetworking(private val apiService: NetworkApiService) : MyProgressNetworkingInput {

    override suspend fun getProgressData(): ProgressData? {
        // Any exception here becomes a null result, so callers get no cause and must treat null as
        // no data.
        return try {
            apiService.getProgressData()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun increaseActivityTime(data: ActivityTimeResponseData) {
        try {
            apiService.increaseActivityTime(data)
        } catch (e: Exception) {
            // Failures are ignored
        }
    }

    override suspend fun getAchievementsProgress(): AchievementsProgressData? {
        // This follows the same catch-all pattern as getProgressData.
        return try {
            apiService.getAchievementsProgress()
        } catch (e: Exception) {
            null
        }
    }
}
