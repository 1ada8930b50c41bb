/*
 * Lists the commands the interactor sends to the reward screen: navigation, score, goal and
 * word-count display, and control of the progress sound.
 */
package com.alralia.alralia.modules.freespeakingreward.activity

import com.alralia.alralia.modules.chatpractice.model.ChatGoalItem

interface FreeSpeakingRewardActivityInput {
    fun close()
    fun displayTryAgain()
    fun displayScores(score: Int, nativeness: Int, level: String)
    fun stopProgressAudio()
    fun playProgressCompletedAudio()
    fun displayGoals(goals: List<ChatGoalItem>)
    fun displayWordsSpoken(wordsCount: Int)
    fun displayPaywall()
    fun displayWinbackOffer()
}
