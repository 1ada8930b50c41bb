package com.alralia.alralia.modules.courselist.networking

import com.alralia.alralia.networking.NetworkApiService
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.speak.CoursesResponse
import kotlin.coroutines.cancellation.CancellationException

class CourseListNetworking(
    private val apiService: NetworkApiService
) : CourseListNetworkingInput {

    /**
     * Any other exception from the request than cancellation becomes null, so callers can only see
     * that the call failed, never why.
     */
    override suspend fun getCourses(): CoursesResponse? {
        return try {
            apiService.getCourses()
        } catch (e: CancellationException) {
            throw e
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
