/*
 * Operations the unit-completed screen calls on its interactor: loading pages, sharing, tracking
 * page changes and closing.
 */
package com.alralia.alralia.modules.unitcompleted.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem

interface UnitCompletedInteractorInput {

    fun initialize()

    fun shareAchievement(item: AchievementItem)

    fun shareUnitCompleted(imageUrl: String)

    fun onPageSelected(position: Int, totalPages: Int)

    fun close()

}
