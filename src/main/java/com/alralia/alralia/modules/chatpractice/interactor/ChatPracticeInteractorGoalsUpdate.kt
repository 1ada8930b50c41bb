/*
 * Forwards the goal count, passed goals and newly completed goals to the presenter in one call.
 */
package com.alralia.alralia.modules.chatpractice.interactor

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

suspend fun ChatPracticeInteractor.presentGoalsUpdate(newCompletedGoals: List<ChatGoalItem>) {
    presenter.presentGoalsUpdate(freeSpeakingGoals.size, freeSpeakingPassedGoals, newCompletedGoals)
}
