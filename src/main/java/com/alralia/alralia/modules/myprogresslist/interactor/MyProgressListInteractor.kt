/*
 * Drives the nested achievement list screen by casting each parcelable to AchievementItem, handing
 * the list to the presenter and logging a view event, or closing the screen when the list is
 * empty. Taps go through openAchievement, which asks the presenter for a course screen for Loscar
 * awards, and for the achievement detail only when any other item is completed.
 */
package com.alralia.alralia.modules.myprogresslist.interactor

import android.os.Parcelable
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.myprogress.model.AchievementState
import com.alralia.alralia.modules.myprogresslist.presenter.MyProgressListPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

class MyProgressListInteractor(
  private val presenter: MyProgressListPresenterInput,
  private val mixpanelAnalytics: MixpanelAnalyticsInput,
  private val localStorage: LocalStorageInput,
  private val items: List<Parcelable>
) : MyProgressListInteractorInput, CoroutineScope by MainScope() {

  override fun initialize() {
    if (items.isNotEmpty()) {
      presenter.presentAchievements(items.map { it as AchievementItem })

      // Only the first item's kind picks which view event is logged.
      if ((items.first() as AchievementItem).kind == AchievementKind.LOSCAR_AWARDS) {
        mixpanelAnalytics.ACHIEVEMENTS_VIEW_PROGRESS_NESTED_LOSCAR_LIST()
      } else {
        mixpanelAnalytics.ACHIEVEMENTS_VIEW_PROGRESS_NESTED_AWARD_LIST((items.first() as AchievementItem).kind)
      }
    } else {
      close()
    }
  }

  override fun close() {
    presenter.close()
  }

  override fun openAchievement(item: AchievementItem) {
    if (item.kind == AchievementKind.LOSCAR_AWARDS) {
      presenter.presentCourse(item.courseId)
    } else {
      // A tap on an item of another kind that is not completed does nothing.
      if (item.state == AchievementState.COMPLETED) {
        presenter.presentAchievement(item)
        mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
          Source.HALL_OF_FAME_NESTED_LIST,
          item.kind,
          item.level
        )
      }
    }
  }
}
