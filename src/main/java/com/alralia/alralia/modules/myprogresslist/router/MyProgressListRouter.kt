/*
 * Starts the screens reached from the list through a weak reference to the activity, so a finished
 * activity is not kept alive. If the activity has been collected, each call does nothing.
 */
package com.alralia.alralia.modules.myprogresslist.router

import android.content.Intent
import com.alralia.alralia.modules.achievementaward.activity.AchievementAwardActivity
import com.alralia.alralia.modules.episodes.activity.EpisodesActivity
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogresslist.activity.MyProgressListActivity
import java.lang.ref.WeakReference

class MyProgressListRouter(private val activity: WeakReference<MyProgressListActivity>) :
  MyProgressListRouterInput {
  override fun close() {
    activity.get()?.finish()
  }

  override fun openCourse(courseId: Int) {
    activity.get()?.let {
      it.startActivity(
        Intent(it, EpisodesActivity::class.java).apply {
          // The extra key is a plain string literal, so the receiving screen has to read exactly
          // the same key.
          putExtra("COURSE_ID_EXTRA", courseId)
        }
      )
    }
  }

  override fun openAchievement(item: AchievementItem) {
    activity.get()?.let {
      it.startActivity(
        Intent(it, AchievementAwardActivity::class.java).apply {
          // putExtra only accepts a Parcelable or Serializable object here, so AchievementItem
          // must stay one of these.
          putExtra("ACHIEVEMENT_ITEM_EXTRA", item)
          putExtra("IS_NEW_ACHIEVEMENT_EXTRA", false)
        }
      )
    }
  }
}
