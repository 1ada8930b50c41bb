package com.alralia.alralia.modules.streakaward.presenter

import com.alralia.alralia.modules.achievementaward.model.StreaksReachedGoalType

interface StreakAwardPresenterInput {

    /**
     * goal is the streak day reached.
     */
    fun presentStreakDay(goal: Int)

    /**
     * @param visible whether the star image is shown
     */
    fun presentStarImage(visible: Boolean)

    /**
     * @param count the relevant data for the current type
     */
    fun presentGiftText(type: StreaksReachedGoalType, count: Int)

    /**
     * @param count the relevant data for the current type
     * @param iconId the icon id, or -1
     */
    fun presentGiftImage(type: StreaksReachedGoalType, count: Int, iconId: Int)

    fun presentContinueButton(type: StreaksReachedGoalType)

    /**
     * Sent before the interactor closes the screen.
     */
    fun presentContinueBroadcast(type: StreaksReachedGoalType)

    /**
     * Shown when an ICONS award names an icon this app cannot show.
     */
    fun presentUpdateModal()

    fun close()
}
