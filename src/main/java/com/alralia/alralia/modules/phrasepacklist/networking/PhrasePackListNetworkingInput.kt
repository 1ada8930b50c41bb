/*
 * Declares the two suspending network calls the phrase pack list needs; in
 * PhrasePackListNetworking a null result means the request threw.
 */
package com.alralia.alralia.modules.phrasepacklist.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.speak.PhrasePacksResponse

interface PhrasePackListNetworkingInput {
    suspend fun getPhrasePacks(): PhrasePacksResponse?
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
