/*
 * Contract that the words-to-learn logic uses to push results to the presenter: loader and button
 * states, counts, the word list, sound playback, modals, tooltips and closing. The single
 * implementation shown forwards each call one-to-one to the activity's display methods.
 */
package com.alralia.alralia.modules.wordstolearn.presenter

import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem

interface WordsToLearnPresenterInput {
    fun close()

    fun presentSelectedWordsResult(
        words: Set<Int>,
        launchedFromWidget: Boolean,
    )

    fun presentAlreadyLearnedWordsResult()

    fun presentLoaderState(visible: Boolean)

    fun presentSelectedWordsCount(selectedCount: Int)

    fun presentTotalWordsCount(totalCount: Int)

    fun presentWordsToLearn(wordsToLearn: List<WordsToLearnItem>)

    fun presentIssueReportModal(wordId: Int)

    fun presentWordItem(index: Int)

    fun presentWordSoundPlay(audio: String)

    fun presentWordSoundStop()

    fun presentNoMoreWordsModal()

    fun presentButtonsEnabledState(enabled: Boolean)

    fun presentWordsToLearnTooltips(translationsEnabled: Boolean)
}
