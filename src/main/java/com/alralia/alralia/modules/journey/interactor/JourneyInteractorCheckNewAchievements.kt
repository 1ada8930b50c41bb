/*
 * Presents achievement results to the user. If the progress data carries a current streak, that
 * streak day is presented first. Each earned award is then presented in list order, and each one
 * also logs an achievement-view event tagged with the episode-info source.
 */
package com.alralia.alralia.modules.journey.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.achievements.AchievementsProgressData
import com.alralia.alralia.services.analytics.mixpanel.model.Source

internal fun JourneyInteractor.checkNewAchievements(
    achievementsProgressData: AchievementsProgressData,
    earnedAwards: MutableList<AchievementItem>,
) {
    with(achievementsProgressData) {
        currentStreak?.let { streakProgressItem ->
            presenter.presentStreakDayCompleted(streakProgressItem)
        }

        earnedAwards.forEach {
            presenter.presentAchievement(it)

            mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(
                Source.EPISODE_INFO,
                it.kind,
                it.level,
            )
        }
    }
}
