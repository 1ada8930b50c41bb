package com.alralia.alralia.modules.episodeinfo.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.progress.CourseCompletedInfo

/**
 * Networking contract for Episode Info module.
 * All methods return null on failure (fail-soft behavior).
 */
interface EpisodeInfoNetworkingInput {
    /**
     * Fetches episode information.
     * Returns null on failure.
     */
    suspend fun getEpisodeInfo(episodeId: Int): EpisodeInfoData?

    /**
     * Checks if the course is completed.
     * Returns null on failure.
     */
    suspend fun checkCourseIsCompleted(courseId: Int): CourseCompletedInfo?

    /**
     * Fetches achievements progress.
     * Returns null on failure.
     */
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
