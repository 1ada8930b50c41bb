/*
 * Loads achievement progress after a unit is completed, passes it to the presenter for a view
 * pager, and logs Mixpanel events when the user shares or changes page. initialize() fetches on
 * the IO dispatcher, keeps the completed awards in earnedAwards, and switches to Main only for the
 * presenter call. onPageSelected maps page indices back to those awards, so award views are logged
 * only after a successful initialize.
 */
package com.alralia.alralia.modules.unitcompleted.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.unitcompleted.model.SectionData
import com.alralia.alralia.modules.unitcompleted.networking.UnitCompletedNetworkingInput
import com.alralia.alralia.modules.unitcompleted.presenter.UnitCompletedPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UnitCompletedInteractor(
    private val presenter: UnitCompletedPresenterInput,
    private val unitCompletedNetworking: UnitCompletedNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val unitNumber: Int,
    private val showSectionCompleted: Boolean,

    private val sectionNumber: Int,
    private val sectionName: String,
    private val sectionImage: String,
    private val sectionLessons: Int,

    ) : UnitCompletedInteractorInput, CoroutineScope by MainScope() {

    /**
     * Stays empty if the fetch returns null.
     */
    private var earnedAwards: List<AchievementItem> = listOf()

    override fun initialize() {
        launch(Dispatchers.IO) {
            val achievements = unitCompletedNetworking.getAchievementsProgress()
            // A null result from the networking call closes the screen through the presenter
            // instead of showing pages.
            if (achievements == null) close()
            else {
                earnedAwards = achievements.completed.map { AchievementItem(it) }
                val inProgress = achievements.inProgress.map { AchievementItem(it) }

                // Section data is built only when the section-completed page is requested;
                // otherwise the presenter gets null.
                val sectionData = if (showSectionCompleted) {
                    SectionData(
                        sectionNumber = sectionNumber,
                        sectionName = sectionName,
                        sectionImage = sectionImage,
                        sectionLessons = sectionLessons,
                    )
                } else null
                // Only the presenter call runs on Main; the fetch and the mapping stay on IO.
                withContext(Dispatchers.Main) {
                    presenter.presentViewPager(
                        unitNumber = unitNumber,
                        unitCompletedShareImageUrl = "",
                        sectionData = sectionData,
                        earnedAwards = earnedAwards,
                        awardsInProgress = inProgress
                    )
                }
                // Logged once after the pages are presented, and again each time page 0 is
                // selected.
                mixpanelAnalytics.ACHIEVEMENTS_VIEW_TODAY_COMPLETED(unitNumber)
            }
        }
    }

    override fun shareUnitCompleted(imageUrl: String) {
        presenter.shareAchievement(imageUrl)
        mixpanelAnalytics.ACHIEVEMENTS_SHARE_TODAY_COMPLETED(unitNumber)
    }

    override fun shareAchievement(item: AchievementItem) {
        presenter.shareAchievement(item.shareImage)
        mixpanelAnalytics.ACHIEVEMENTS_SHARE_ACHIEVEMENT(item.kind)
    }

    override fun onPageSelected(position: Int, totalPages: Int) {
        // Pages between the first (unit completed) and the last (progress list) show earned awards
        if (position > 0 && position < totalPages - 1 && earnedAwards.isNotEmpty()) {
            // Award pages start at index 1, so position p shows earnedAwards[p - 1]. For example,
            // with 3 awards and 5 pages, position 2 logs the second award. getOrNull skips middle
            // positions beyond the list's size.
            earnedAwards.getOrNull(position - 1)?.let {
                mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
                    Source.UNIT_COMPLETED,
                    it.kind,
                    it.level,
                )
            }
        }
        // The last page is the in-progress award list.
        if (position == totalPages - 1) {
            mixpanelAnalytics.ACHIEVEMENTS_VIEW_TODAY_COMPLETED_AWARD_PROGRESS_LIST()
        }
        if (position == 0) {
            mixpanelAnalytics.ACHIEVEMENTS_VIEW_TODAY_COMPLETED(unitNumber)
        }
    }

    override fun close() {
        presenter.close()
    }

}
