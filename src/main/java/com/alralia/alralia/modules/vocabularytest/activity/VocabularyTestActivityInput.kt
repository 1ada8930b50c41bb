/*
 * Declares what a vocabulary test screen can display: loader and button states, the prepare
 * screen, the word list and current word, sound playback, the summary, activity results and
 * closing. VocabularyTestPresenter forwards each of its present calls to the matching method here.
 */
package com.alralia.alralia.modules.vocabularytest.activity

import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem

interface VocabularyTestActivityInput
{
    fun displayLoaderState(visible: Boolean)

    fun displayPrepareScreen()

    fun displayWordsToLearn(wordsToLearn: List<WordsToLearnItem>)
    fun displayWordItem(index: Int)

    fun displayWordSoundPlay(audio: String)
    fun displayWordSoundStop()

    fun displayTotalWordsCount(totalCount: Int)

    fun displaySummary(vocabSizeToday: Int, vocabSizeNext: Int, daysOffset: Int)

    fun displayStartPracticeAfterResult(startPracticeAfter: Boolean)
    fun displayTestCompletedActivityResult(testCompleted: Boolean)
    fun displayButtonsEnabledState(enabled: Boolean)

    fun close()
}
