/*
 * Navigation the list module can request: finishing the screen, opening a course or showing an
 * achievement.
 */
package com.alralia.alralia.modules.myprogresslist.router

import com.alralia.alralia.modules.myprogress.model.AchievementItem

interface MyProgressListRouterInput {
  fun close()
  fun openCourse(courseId: Int)
  fun openAchievement(item: AchievementItem)
}
