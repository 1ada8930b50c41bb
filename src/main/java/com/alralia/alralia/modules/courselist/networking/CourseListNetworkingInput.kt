/*
 * Declares two suspending fetches, for the course list and for achievement progress, each
 * returning a nullable result that callers must check.
 */
package com.alralia.alralia.modules.courselist.networking

import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.networking.model.speak.CoursesResponse

interface CourseListNetworkingInput {
    suspend fun getCourses(): CoursesResponse?
    suspend fun getAchievementsProgress(): AchievementsProgressData?
}
