/*
 * Forwards each interactor request to the list activity, held through a weak reference so the
 * presenter does not keep it alive. Once the activity has been collected, every call is silently
 * skipped and the interactor gets no sign of it.
 */
package com.alralia.alralia.modules.myprogresslist.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogresslist.activity.MyProgressListActivityInput
import java.lang.ref.WeakReference

class MyProgressListPresenter(private val activity: WeakReference<MyProgressListActivityInput>) :
  MyProgressListPresenterInput {
  override fun close() {
    activity.get()?.close()
  }

  override fun presentAchievements(items: List<AchievementItem>) {
    activity.get()?.displayAchievements(items)
  }

  override fun presentCourse(courseId: Int) {
    activity.get()?.displayCourse(courseId)
  }

  override fun presentAchievement(item: AchievementItem) {
    activity.get()?.displayAchievement(item)
  }
}
