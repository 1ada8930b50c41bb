/*
 * Declares the callbacks the achievements list activity offers for showing achievements, moving to
 * a course or award, and closing.
 */
package com.alralia.alralia.modules.myprogresslist.activity

import com.alralia.alralia.modules.myprogress.model.AchievementItem

interface MyProgressListActivityInput {
    fun close()
    fun displayAchievements(items: List<AchievementItem>)
    fun displayCourse(courseId: Int)
    fun displayAchievement(item: AchievementItem)
}
