/*
 * Starts the screens that can be reached from the course list, or finishes it, through a weakly
 * held activity. Each open method builds an explicit intent for one target activity, adds its
 * payload under a fixed string key, and starts it from that activity. If the activity has been
 * collected, the call does nothing.
 */
package com.alralia.alralia.modules.courselist.router

import android.content.Intent
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.courselist.activity.CourseListActivity
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivity
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

class CourseListRouter(private val activity: WeakReference<CourseListActivity>) : CourseListRouterInput {

    override fun openCourse(courseId: Int) {
        activity.get()?.let { act ->
            val intent = Intent(act, EpisodesActivity::class.java).apply {
                putExtra("COURSE_ID_EXTRA", courseId)
            }
            act.startActivity(intent)
        }
    }

    override fun openAchievement(achievement: AchievementItem) {
        activity.get()?.let { act ->
            val intent = Intent(act, AchievementAwardActivity::class.java).apply {
                // The item goes into the intent as an extra, so it has to match a putExtra
                // overload, such as Parcelable or Serializable.
                putExtra("ACHIEVEMENT_ITEM_EXTRA", achievement)
                // Always sent as true from this route.
                putExtra("IS_NEW_ACHIEVEMENT_EXTRA", true)
            }
            act.startActivity(intent)
        }
    }

    override fun openStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.let { act ->
            val intent = Intent(act, StreakDayCompletedActivity::class.java).apply {
                // Like the achievement, the streak progress must match a putExtra overload to be
                // carried in the intent.
                putExtra("STREAK_PROGRESS_EXTRA", streakProgress)
            }
            act.startActivity(intent)
        }
    }

    override fun close() {
        // Finishes the activity directly, unlike the presenter's close, which calls the activity's
        // close method.
        activity.get()?.finish()
    }
}
