/*
 * Output side of the list interactor: the display and close actions it may ask for.
 */
package com.alralia.alralia.modules.myprogresslist.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem

interface MyProgressListPresenterInput {
  fun presentAchievements(items: List<AchievementItem>)
  fun presentCourse(courseId: Int)
  fun presentAchievement(item: AchievementItem)
  fun close()
}
