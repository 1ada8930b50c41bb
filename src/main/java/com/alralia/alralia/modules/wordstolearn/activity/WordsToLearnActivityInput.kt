/*
 * Display contract the words-to-learn logic drives. It covers showing the word list, counts and
 * selection results, playing or stopping word audio, toggling the loader and enabled buttons,
 * showing tooltips and modals, and closing the screen.
 */
package com.alralia.alralia.modules.wordstolearn.activity

import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem

interface WordsToLearnActivityInput {

    fun displayWordsToLearn(wordsToLearn: List<WordsToLearnItem>)

    fun displayTotalWordsCount(totalCount: Int)

    fun displayAlreadyLearnedWordsResult()

    fun displaySelectedWordsCount(selectedCount: Int)

    fun displaySelectedWordsResult(words: Set<Int>, launchedFromWidget: Boolean)

    fun displayWordItem(index: Int)

    fun displayWordSoundPlay(audio: String)

    fun displayWordSoundStop()

    fun displayWordsToLearnTooltips(translationsEnabled: Boolean)

    fun displayNoMoreWordsModal()

    fun displayLoaderState(visible: Boolean)

    fun displayIssueReportModal(wordId: Int)

    fun displayButtonsEnabledState(enabled: Boolean)

    fun close()

}
