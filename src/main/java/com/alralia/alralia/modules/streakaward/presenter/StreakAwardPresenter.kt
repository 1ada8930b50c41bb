/*
 * Passes each presentation call unchanged to the activity. It holds the activity only through a
 * weak reference, so the presenter does not keep a finished screen alive. No state or logic lives
 * here; the interactor decides what is shown.
 */
package com.alralia.alralia.modules.streakaward.presenter

import com.alralia.alralia.modules.achievementaward.model.StreaksReachedGoalType
import com.alralia.alralia.modules.streakaward.activity.StreakAwardActivityInput

import java.lang.ref.WeakReference

class StreakAwardPresenter(
    private val activity: WeakReference<StreakAwardActivityInput>
) : StreakAwardPresenterInput {

    override fun presentContinueBroadcast(type: StreaksReachedGoalType) {
        // Every method uses get()?., so calls made after the activity is collected are dropped
        // silently rather than failing.
        activity.get()?.displayContinueBroadcast(type)
    }

    override fun presentUpdateModal() {
        activity.get()?.displayUpdateModal()
    }

    override fun presentGiftImage(
        type: StreaksReachedGoalType,
        count: Int,
        iconId: Int
    ) {
        activity.get()?.displayGiftImage(type, count, iconId)
    }

    override fun presentGiftText(type: StreaksReachedGoalType, count: Int) {
        activity.get()?.displayGiftText(type, count)
    }

    override fun presentStarImage(visible: Boolean) {
        activity.get()?.displayStarImage(visible)
    }

    override fun presentContinueButton(type: StreaksReachedGoalType) {
        activity.get()?.displayContinueButton(type)
    }

    override fun presentStreakDay(goal: Int) {
        activity.get()?.displayStreakDay(goal)
    }

    override fun close() {
        activity.get()?.close()
    }
}
