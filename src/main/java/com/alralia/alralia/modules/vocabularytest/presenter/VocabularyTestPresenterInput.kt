package com.alralia.alralia.modules.vocabularytest.presenter

import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem

/**
 * Declares the presentation calls for the vocabulary test screen. VocabularyTestPresenter
 * implements each one by forwarding to the matching display method on VocabularyTestActivityInput,
 * so adding a call here needs a display counterpart there as well.
 */
interface VocabularyTestPresenterInput
{
    fun presentLoaderState(visible: Boolean)

    fun presentPrepareScreen()

    fun presentTotalWordsCount(totalCount: Int)
    fun presentWordsToLearn(wordsToLearn: List<WordsToLearnItem>)

    fun presentWordItem(index: Int)
    fun presentWordSoundPlay(audio: String)
    fun presentWordSoundStop()

    fun presentStartPracticeAfterResult(startPracticeAfter: Boolean)
    fun presentTestCompletedActivityResult(testCompleted: Boolean)
    fun presentButtonsEnabledState(enabled: Boolean)

    fun presentSummary(vocabSizeToday: Int, vocabSizeNext: Int, daysOffset: Int)

    fun close()
}
