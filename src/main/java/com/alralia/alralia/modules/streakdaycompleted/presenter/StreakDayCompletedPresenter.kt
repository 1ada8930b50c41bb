/*
 * Forwards each presentation call unchanged to a screen held through a weak reference, so the
 * presenter does not keep the activity alive. Once that reference is cleared, every call is
 * dropped without error.
 */
package com.alralia.alralia.modules.streakdaycompleted.presenter

import com.alralia.alralia.modules.streakdaycompleted.activity.StreakDayCompletedActivityInput
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal

import java.lang.ref.WeakReference

class StreakDayCompletedPresenter(private val activity: WeakReference<StreakDayCompletedActivityInput?>) : StreakDayCompletedPresenterInput {

    override fun presentUserStreak(currentStreaksCount: Int, lastWeek: List<StreakData>, challengeStreaksDays: List<Int>, challengeStreaksProgress: Int) {
        // The reference is read once per call, so a screen collected between calls just misses the
        // later updates.
        activity.get()?.displayUserStreak(currentStreaksCount, lastWeek, challengeStreaksDays, challengeStreaksProgress)
    }

    override fun presentShareStreak(currentStreaksCount: Int) {
        activity.get()?.displayShareStreak(currentStreaksCount)
    }

    override fun presentStreakAward(reachedGoal: StreaksReachedGoal) {
        activity.get()?.displayStreakAward(reachedGoal)
    }

    override fun close() {
        activity.get()?.close()
    }
}
