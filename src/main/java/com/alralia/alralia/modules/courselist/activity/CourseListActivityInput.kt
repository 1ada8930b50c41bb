package com.alralia.alralia.modules.courselist.activity

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.speak.Course
import com.alralia.alralia.networking.model.streak.StreakProgress

/**
 * Declares what the course list screen can be asked to do: close, open a course by id, show
 * courses, or show an achievement or a completed streak day.
 */
interface CourseListActivityInput {
  fun close()
  fun displayCourse(courseId: Int)
  fun displayCourseList(courses: List<Course>)
  fun displayAchievement(achievement: AchievementItem)
  fun displayStreakDayCompleted(streakProgress: StreakProgress)
}
