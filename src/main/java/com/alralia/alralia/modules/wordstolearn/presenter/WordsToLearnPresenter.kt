/*
 * Presenter layer of the words-to-learn screen: it turns interactor results into view calls by
 * forwarding each present call to the matching display call, or close to close, on the screen
 * behind WordsToLearnActivityInput. The screen is held only through a weak reference, so the
 * presenter never keeps it alive. Once that screen has been collected, every call becomes a silent
 * no-op instead of failing.
 */
package com.alralia.alralia.modules.wordstolearn.presenter

import com.alralia.alralia.modules.wordstolearn.activity.WordsToLearnActivityInput
import com.alralia.alralia.modules.wordstolearn.model.WordsToLearnItem

import java.lang.ref.WeakReference

/**
 * Holding the view weakly avoids a strong reference from presenter back to activity. Each method
 * therefore resolves the reference at call time with get() and skips the call when it returns
 * null.
 */
class WordsToLearnPresenter(
    private val activity: WeakReference<WordsToLearnActivityInput>
): WordsToLearnPresenterInput {
    override fun close() {
        activity.get()?.close()
    }

    /**
     * The selected word ids and the widget flag pass through unchanged, so the activity decides
     * how a widget launch alters the result.
     */
    override fun presentSelectedWordsResult(words: Set<Int>, launchedFromWidget: Boolean) {
        activity.get()?.displaySelectedWordsResult(words, launchedFromWidget)
    }

    override fun presentAlreadyLearnedWordsResult() {
        activity.get()?.displayAlreadyLearnedWordsResult()
    }

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentSelectedWordsCount(selectedCount: Int) {
        activity.get()?.displaySelectedWordsCount(selectedCount)
    }

    override fun presentTotalWordsCount(totalCount: Int) {
        activity.get()?.displayTotalWordsCount(totalCount)
    }

    override fun presentWordsToLearn(wordsToLearn: List<WordsToLearnItem>) {
        activity.get()?.displayWordsToLearn(wordsToLearn)
    }

    override fun presentIssueReportModal(wordId: Int) {
        activity.get()?.displayIssueReportModal(wordId)
    }

    override fun presentWordItem(index: Int) {
        activity.get()?.displayWordItem(index)
    }

    override fun presentWordSoundPlay(audio: String) {
        activity.get()?.displayWordSoundPlay(audio)
    }

    override fun presentWordSoundStop() {
        activity.get()?.displayWordSoundStop()
    }

    override fun presentNoMoreWordsModal() {
        activity.get()?.displayNoMoreWordsModal()
    }

    override fun presentButtonsEnabledState(enabled: Boolean) {
        activity.get()?.displayButtonsEnabledState(enabled)
    }

    override fun presentWordsToLearnTooltips(translationsEnabled: Boolean) {
        activity.get()?.displayWordsToLearnTooltips(translationsEnabled)
    }
}
