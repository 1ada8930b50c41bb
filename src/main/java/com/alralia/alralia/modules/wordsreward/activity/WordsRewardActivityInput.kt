/*
 * Contract for the words reward screen: callers drive its progress audio, translation visibility,
 * score, the word progress lists with counts of newly reached words, and closing.
 */
package com.alralia.alralia.modules.wordsreward.activity

import com.alralia.alralia.networking.model.words.WordsProgressItem

interface WordsRewardActivityInput {
    fun playProgressCompletedAudio()
    fun stopProgressAudio()

    fun displayShowTranslations(value: Boolean)
    fun displayScore(score: Int)
    fun displayActivityResult(completedIds: List<Int>)
    fun displayInProgressWords(newInProgress: Int, inProgress: List<WordsProgressItem>)
    fun displayCompletedWords(newLearned: Int, completed: List<WordsProgressItem>)
    fun close()
}
