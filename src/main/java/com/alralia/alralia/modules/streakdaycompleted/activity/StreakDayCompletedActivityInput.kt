package com.alralia.alralia.modules.streakdaycompleted.activity

import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal

/**
 * The activity forwards these calls to its router or its streak component, so they are valid only
 * after configure.
 */
interface StreakDayCompletedActivityInput {

    /**
     * @param currentStreaksCount the user's current streak length.
     * @param lastWeek the user's last week's streak data.
     * @param challengeStreaksDays the streak days needed to complete the streak challenge.
     */
    fun displayUserStreak(
        currentStreaksCount: Int,
        lastWeek: List<StreakData>,
        challengeStreaksDays: List<Int>,
        challengeStreaksProgress: Int
    )

    /**
     * Displays the share streak screen.
     *
     * @param currentStreaksCount the user's current streak length.
     */
    fun displayShareStreak(currentStreaksCount: Int)

    /**
     * Displays the streak award screen for the reached goal
     *
     * @param reachedGoal the reached goal in the response
     */
    fun displayStreakAward(
        reachedGoal: StreaksReachedGoal
    )

    /**
     * Closes the screen through the router.
     */
    fun close()
}
