/*
 * Lists the view updates the interactor can request: results, goals, audio cues, retry, paywall or
 * winback routing, and closing.
 */
package com.alralia.alralia.modules.freespeakingreward.presenter

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

interface FreeSpeakingRewardPresenterInput {
    fun close()
    fun presentTryAgain()
    fun presentScores(score: Int, nativeness: Int, level: String)
    fun stopProgressAudio()
    fun presentProgressCompletedAudio()
    fun presentGoals(goals: List<ChatGoalItem>)
    fun presentWordsSpoken(wordsSpoken: Int)
    fun presentPaywall()
    fun presentWinbackOffer()
}
