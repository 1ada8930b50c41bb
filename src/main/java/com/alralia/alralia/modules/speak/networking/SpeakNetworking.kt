/*
 * Forwards the two Speak-screen requests to the API service and turns any thrown Exception into a
 * null result.
 */
package com.alralia.alralia.modules.speak.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.speak.SpeakResponse

class SpeakNetworking(private val apiService: NetworkApiService) :
    SpeakNetworkingInput {

    override suspend fun getSpeakData(supportedGoals: List<String>): SpeakResponse? {
        return try {
            apiService.getSpeakData(supportedGoals)
        } catch (exception: Exception) {
            // A null here means the request failed, but a null returned by the service itself
            // looks the same to callers.
            null
        }
    }

    override suspend fun getAchievementsProgress(): AchievementsProgressData? {
        return try {
            apiService.getAchievementsProgress()
        } catch (exception: Exception) {
            null
        }
    }

}
