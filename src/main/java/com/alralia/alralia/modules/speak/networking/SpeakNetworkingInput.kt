/*
 * Declares the two suspend calls the Speak module makes to the network; either result may be null
 * when a request fails.
 */
package com.alralia.alralia.modules.speak.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.speak.SpeakResponse

interface SpeakNetworkingInput {
    suspend fun getSpeakData(supportedGoals: List<String>): SpeakResponse?
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
