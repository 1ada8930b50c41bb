/*
 * Passes the held streak progress to the presenter when the screen asks for it. If the progress is
 * null, initialize and share do nothing, but continue still closes the screen.
 */
package com.alralia.alralia.modules.streakdaycompleted.interactor

import com.alralia.alralia.modules.streakdaycompleted.presenter.StreakDayCompletedPresenterInput
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

class StreakDayCompletedInteractor(private val presenter: StreakDayCompletedPresenterInput,
                                   private val mixpanelAnalytics: MixpanelAnalyticsInput,
                                   private val streakProgress: StreakProgress?) : StreakDayCompletedInteractorInput {

    override fun initialize() {
        streakProgress ?: return
        presenter.presentUserStreak(streakProgress.currentStreaksCount,
                streakProgress.lastWeek,
                streakProgress.challengeStreaksDays,
                streakProgress.challengeStreaksProgress)
    }

    override fun requestShareStreak() {
        streakProgress ?: return
        presenter.presentShareStreak(streakProgress.currentStreaksCount)
    }

    override fun requestContinue() {
        // When progress has a reached goal, the award is presented before close is called, so both
        // calls happen in that order. Without progress or a goal, only close runs.
        streakProgress?.reachedGoal?.let { presenter.presentStreakAward(it) }
        close()
    }

    override fun close() {
        presenter.close()
    }
}
