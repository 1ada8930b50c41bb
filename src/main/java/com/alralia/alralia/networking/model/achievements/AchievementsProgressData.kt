/*
 * Gson model of achievement progress: in-progress and completed items plus an optional current
 * streak, read from snake_case JSON keys.
 */
package com.alralia.alralia.networking.model.achievements

import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.streak.StreakProgress

data class AchievementsProgressData(
    @SerializedName("in_progress") val inProgress: List<AchievementsProgressDataItem>,
    val completed: List<AchievementsProgressDataItem>,
    @SerializedName("current_streak")
    val currentStreak: StreakProgress?
)
