/*
 * Fetches phrase packs and achievement progress through NetworkApiService, turning any thrown
 * Exception into a null result. Callers therefore get no error detail and must treat null as a
 * failed request.
 */
package com.alralia.alralia.modules.phrasepacklist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.speak.PhrasePacksResponse

class PhrasePackListNetworking(private val apiService: NetworkApiService) : PhrasePackListNetworkingInput {

    override suspend fun getPhrasePacks(): PhrasePacksResponse? {
        // Any Exception becomes null here, including coroutine cancellation; Throwables that are
        // not Exceptions still propagate.
        return try {
            apiService.getPhrasePacks()
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun getAchievementsProgress(): AchievementsProgressData? {
        return try {
            apiService.getAchievementsProgress()
        } catch (e: Exception) {
            null
        }
    }
}
