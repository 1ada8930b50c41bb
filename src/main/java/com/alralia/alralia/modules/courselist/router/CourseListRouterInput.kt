/*
 * Names the navigation the course list can request: opening a course, an achievement award or a
 * completed streak day, or closing.
 */
package com.alralia.alralia.modules.courselist.router

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface CourseListRouterInput {
    fun openCourse(courseId: Int)
    fun openAchievement(achievement: AchievementItem)
    fun openStreakDayCompleted(streakProgress: StreakProgress)
    fun close()
}
