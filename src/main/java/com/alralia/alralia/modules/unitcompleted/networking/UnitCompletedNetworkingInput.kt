/*
 * Suspending contract for loading achievements progress; the implementation shown returns null on
 * any failure.
 */
package com.alralia.alralia.modules.unitcompleted.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData

interface UnitCompletedNetworkingInput {
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
