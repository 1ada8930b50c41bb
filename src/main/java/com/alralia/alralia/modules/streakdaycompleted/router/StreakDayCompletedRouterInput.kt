/*
 * Declares the navigation the streak-day screen can perform: sharing, opening the award, and
 * closing.
 */
package com.alralia.alralia.modules.streakdaycompleted.router

import com.alralia.alralia.networking.model.streak.StreaksReachedGoal

interface StreakDayCompletedRouterInput {
    fun openShareStreak(currentStreaksCount: Int)

    fun openStreakAward(reachedGoal: StreaksReachedGoal)

    fun close()
}
