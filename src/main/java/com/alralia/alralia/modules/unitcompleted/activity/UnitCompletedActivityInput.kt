/*
 * Declares what the unit-completed screen must offer its callers: closing, sharing an image by
 * URL, and filling a pager with unit, section and award data.
 */
package com.alralia.alralia.modules.unitcompleted.activity

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.unitcompleted.model.SectionData

interface UnitCompletedActivityInput {
    fun close()
    fun shareAchievement(shareImageUrl: String)
    fun displayViewPager(
        unitNumber: Int,
        unitCompletedShareImageUrl: String,
        sectionData: SectionData?,
        earnedAwards: List<AchievementItem>,
        awardsInProgress: List<AchievementItem>
    )
}
