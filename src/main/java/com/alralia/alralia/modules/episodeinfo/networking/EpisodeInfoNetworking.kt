package com.alralia.alralia.modules.episodeinfo.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.episodeinfo.EpisodeInfoData
import com.alralia.alralia.networking.model.progress.CourseCompletedInfo
import kotlin.coroutines.cancellation.CancellationException

/**
 * Networking layer for Episode Info module.
 * Handles API calls and returns null on failure (fail-soft behavior).
 */
class EpisodeInfoNetworking(
    private val apiService: NetworkApiService
) : EpisodeInfoNetworkingInput {

    override suspend fun getEpisodeInfo(episodeId: Int): EpisodeInfoData? {
        // Any other Exception from the call, whether transport or parsing, becomes null, so callers
        // cannot tell causes apart; cancellation and Errors still propagate.
        return try {
            apiService.getEpisodeInfo(episodeId)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
    }

    override suspend fun checkCourseIsCompleted(courseId: Int): CourseCompletedInfo? {
        // A null here means the check failed, not that the course is incomplete.
        return try {
            apiService.checkCourseIsCompleted(courseId)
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
