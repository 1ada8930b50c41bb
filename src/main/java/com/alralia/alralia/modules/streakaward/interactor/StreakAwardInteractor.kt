/*
 * Drives the streak award screen from an optional reached goal. initialize sends the goal's day,
 * star, gift text, gift image and continue button to the presenter, or closes at once when there
 * is no goal. The type parsed there is stored and decides what requestContinue does, so initialize
 * must run first.
 */
package com.alralia.alralia.modules.streakaward.interactor

import com.alralia.alralia.modules.achievementaward.model.StreaksReachedGoalType
import com.alralia.alralia.modules.appiconselector.model.AppIconSelectorHelper
import com.alralia.alralia.modules.streakaward.presenter.StreakAwardPresenterInput
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

/** An implementation of StreakAwards Interactor Input */
class StreakAwardInteractor(
    private val presenter: StreakAwardPresenterInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val streaksReachedGoal: StreaksReachedGoal?
) : StreakAwardInteractorInput {

    /** The streak award type */
    private var streaksReachedGoalType = StreaksReachedGoalType.FREEZES

    /** @see StreakAwardInteractorInput.initialize */
    override fun initialize() {
        streaksReachedGoal?.let {
            streaksReachedGoalType = StreaksReachedGoalType.parse(it.type)
            presenter.presentStreakDay(it.goal)
            // The star is hidden only when the raw type string equals the string form of VIDEOS.
            presenter.presentStarImage(it.type != StreaksReachedGoalType.VIDEOS.toString())
            presenter.presentGiftText(streaksReachedGoalType, it.count)
            presenter.presentGiftImage(streaksReachedGoalType, it.count, it.id ?: -1)
            presenter.presentContinueButton(streaksReachedGoalType)
        } ?: close()
    }

    /** @see StreakAwardInteractorInput.requestContinue */
    override fun requestContinue() {
        // For an icon award the app cannot show, including a missing id mapped to -1, this opens
        // the update modal and keeps the screen open without broadcasting.
        if (streaksReachedGoalType == StreaksReachedGoalType.ICONS) {
            val icon = streaksReachedGoal?.id ?: -1
            if (!AppIconSelectorHelper.hasIcon(icon)) {
                presenter.presentUpdateModal()
                return
            }
        }
        presenter.presentContinueBroadcast(streaksReachedGoalType)
        close()
    }

    override fun close() {
        presenter.close()
    }
}
