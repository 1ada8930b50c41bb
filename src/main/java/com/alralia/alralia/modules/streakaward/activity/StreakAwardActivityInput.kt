/*
 * Declares the calls that fill the streak award screen's views from a goal type, count or icon id,
 * plus the calls that close it, broadcast continue or open the update modal.
 */
package com.alralia.alralia.modules.streakaward.activity

import com.alralia.alralia.modules.achievementaward.model.StreaksReachedGoalType

interface StreakAwardActivityInput {
    fun close()
    fun displayStreakDay(goal: Int)
    fun displayGiftText(type: StreaksReachedGoalType, count: Int)
    fun displayGiftImage(type: StreaksReachedGoalType, count: Int, iconId: Int)
    fun displayContinueButton(type: StreaksReachedGoalType)
    fun displayStarImage(visible: Boolean)
    fun displayContinueBroadcast(type: StreaksReachedGoalType)
    fun displayUpdateModal()
}
