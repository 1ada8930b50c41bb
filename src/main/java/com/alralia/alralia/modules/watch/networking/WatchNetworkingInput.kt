/*
 * Declares the suspend fetch contract for the watch screen, where a null result means no data was
 * obtained.
 */
package com.alralia.alralia.modules.watch.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.watchpacks.WatchPacksData

interface WatchNetworkingInput {

    suspend fun getWatchPacks(): WatchPacksData?
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
