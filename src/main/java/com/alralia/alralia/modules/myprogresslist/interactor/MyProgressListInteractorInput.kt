/*
 * Operations the list screen calls on its interactor: setup, closing and item taps.
 */
package com.alralia.alralia.modules.myprogresslist.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem

interface MyProgressListInteractorInput {
  fun initialize()
  fun close()
  fun openAchievement(item: AchievementItem)
}
