/*
 * Loads achievements progress for the unit-completed screen from the shared API service.
 */
package com.alralia.alralia.modules.unitcompleted.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData

class UnitCompletedNetworking(private val apiService: NetworkApiService) :
    UnitCompletedNetworkingInput {

    override suspend fun getAchievementsProgress(): AchievementsProgressData? {
        return try {
            apiService.getAchievementsProgress()
        } catch (exception: Exception) {
            null
        }
    }
}
