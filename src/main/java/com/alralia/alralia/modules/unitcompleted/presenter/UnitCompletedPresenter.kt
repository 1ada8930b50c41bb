/*
 * Forwards unit-completed screen requests to the view through a weak reference, so the presenter
 * does not keep the screen alive. Each call quietly does nothing once the view has been collected.
 */
package com.alralia.alralia.modules.unitcompleted.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.unitcompleted.activity.UnitCompletedActivityInput
import com.alralia.alralia.modules.unitcompleted.model.SectionData
import java.lang.ref.WeakReference

class UnitCompletedPresenter(private val activity: WeakReference<UnitCompletedActivityInput>) :
    UnitCompletedPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun shareAchievement(shareImageUrl: String) {
        activity.get()?.shareAchievement(shareImageUrl)
    }

    /**
     * Passes the unit number, share image URL, optional section data and both award lists
     * unchanged to the view's pager display.
     */
    override fun presentViewPager(
        unitNumber: Int,
        unitCompletedShareImageUrl: String,
        sectionData: SectionData?,
        earnedAwards: List<AchievementItem>,
        awardsInProgress: List<AchievementItem>
    ) {
        activity.get()?.displayViewPager(
            unitNumber,
            unitCompletedShareImageUrl,
            sectionData,
            earnedAwards,
            awardsInProgress
        )
    }
}
