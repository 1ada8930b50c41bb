/*
 * Forwards each presenting call, unchanged, to the matching display method of the course-list
 * activity, which it holds only weakly. Once that activity has been collected, every call does
 * nothing, and no call reports whether anything was shown.
 */
package com.alralia.alralia.modules.courselist.presenter

import com.alralia.alralia.modules.courselist.activity.CourseListActivityInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.speak.Course
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

class CourseListPresenter(
    private val activity: WeakReference<CourseListActivityInput>
) : CourseListPresenterInput {

    /**
     * Goes through the activity's own close method rather than finishing it here.
     */
    override fun close() {
        activity.get()?.close()
    }

    override fun presentCourse(courseId: Int) {
        activity.get()?.displayCourse(courseId)
    }

    override fun presentCourseList(courses: List<Course>) {
        activity.get()?.displayCourseList(courses)
    }

    override fun presentAchievement(achievement: AchievementItem) {
        activity.get()?.displayAchievement(achievement)
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.displayStreakDayCompleted(streakProgress)
    }
}
