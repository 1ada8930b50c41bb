/*
 * Declares what the interactor can ask the screen layer to do: show the streak summary, share the
 * current count, show a reached-goal award, and close.
 */
package com.alralia.alralia.modules.streakdaycompleted.presenter

import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal

interface StreakDayCompletedPresenterInput {
    fun presentUserStreak(currentStreaksCount: Int, lastWeek: List<StreakData>, challengeStreaksDays: List<Int>, challengeStreaksProgress: Int)

    fun presentShareStreak(currentStreaksCount: Int)

    fun presentStreakAward(reachedGoal: StreaksReachedGoal)

    fun close()
}
