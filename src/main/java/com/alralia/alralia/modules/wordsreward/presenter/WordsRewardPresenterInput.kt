/*
 * Contract the reward logic uses to push the score, translation toggle, word progress, audio cues
 * and closing to the view layer. Each new-word count travels beside its own item list.
 */
package com.alralia.alralia.modules.wordsreward.presenter

import com.alralia.alralia.networking.model.words.WordsProgressItem

interface WordsRewardPresenterInput {

    fun presentScore(score: Int)

    fun presentShowTranslations(value: Boolean)

    fun presentActivityResult(completedIds: List<Int>)

    fun presentCompletedWords(
        newLearned: Int,
        completed: List<WordsProgressItem>
    )

    fun presentInProgressWords(
        newInProgress: Int,
        inProgress: List<WordsProgressItem>
    )

    fun presentProgressCompletedAudio()

    fun stopProgressAudio()

    fun close()

}
