/*
 * Declares the three suspend calls the progress screen uses for network work; the shown
 * implementation returns null from the two reads when a request fails.
 */
package com.alralia.alralia.modules.myprogress.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.alralia.networking.model.progress.ProgressData

interface MyProgressNetworkingInput {
    suspend fun getProgressData(): ProgressData?
    suspend fun increaseActivityTime(data: ActivityTimeResponseData)
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
