/*
 * Lists what the course list can be asked to show: the courses, one chosen course, a new
 * achievement, a completed streak day, or closing.
 */
package com.alralia.alralia.modules.courselist.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.speak.Course
import com.alralia.alralia.networking.model.streak.StreakProgress

interface CourseListPresenterInput {
    fun presentCourseList(courses: List<Course>)
    fun presentCourse(courseId: Int)
    fun presentAchievement(achievement: AchievementItem)
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
    fun close()
}
