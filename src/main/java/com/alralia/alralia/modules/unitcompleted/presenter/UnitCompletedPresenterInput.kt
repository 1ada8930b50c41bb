/*
 * Operations the unit-completed logic calls to drive its screen: closing it, sharing an
 * achievement image, and showing the pager of section data with earned and in-progress awards.
 */
package com.alralia.alralia.modules.unitcompleted.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.unitcompleted.model.SectionData

interface UnitCompletedPresenterInput {
    fun close()
    fun shareAchievement(shareImageUrl: String)
    fun presentViewPager(
        unitNumber: Int,
        unitCompletedShareImageUrl: String,
        sectionData: SectionData?,
        earnedAwards: List<AchievementItem>,
        awardsInProgress: List<AchievementItem>
    )
}
