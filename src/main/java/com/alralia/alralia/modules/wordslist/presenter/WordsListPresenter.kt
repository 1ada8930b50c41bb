/*
 * Forwards each presentation request for the words list screen, unchanged, to the screen's display
 * method of the same shape. The screen is held only through a weak reference, so every call first
 * resolves it and silently does nothing once the screen has been collected. No state is kept
 * between calls and no call order is enforced.
 */
package com.alralia.alralia.modules.wordslist.presenter

import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.activity.WordsListActivityInput
import com.alralia.alralia.modules.wordslist.model.WordListItem
import java.lang.ref.WeakReference

/**
 * The weak reference never keeps the screen alive, so callers must expect requests made after the
 * screen is gone to be dropped without error.
 */
class WordsListPresenter(private val activity : WeakReference<WordsListActivityInput>) : WordsListPresenterInput {

    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentWordItems(
        wordsPracticeKind: WordsPracticeKind,
        packTitle: String,
        packIcon: String,
        items: List<WordListItem>
    ) {
        // Title, icon and items are passed together so that the screen receives the whole list
        // content in one call.
        activity.get()?.displayWordItems(wordsPracticeKind, packTitle, packIcon, items)
    }

    override fun presentShowTranslations(value: Boolean) {
        activity.get()?.displayShowTranslations(value)
    }

    override fun presentItemUpdate(items: List<WordListItem>) {
        activity.get()?.displayItemUpdate(items)
    }

    override fun presentPlay(text: String) {
        activity.get()?.displayPlay(text)
    }

    override fun presentStop() {
        activity.get()?.displayStop()
    }

    override fun presentSortModal(sortOptions: List<SortKindItem>) {
        activity.get()?.displaySortModal(sortOptions)
    }

    override fun presentWordsPractice(
        practiceKind: WordsPracticeKind,
        packId: Int,
        difficulty: String,
        wordsCount: Int
    ) {
        activity.get()?.displayWordsPractice(practiceKind, packId, difficulty, wordsCount)
    }

    override fun presentFiveStarRateModal() {
        activity.get()?.displayFiveStarRateModal()
    }

    override fun presentFirstWordsFeedbackModal(packId: Int) {
        activity.get()?.displayFirstWordsFeedbackModal(packId)
    }

    override fun presentDailyWordsWidgetModal() {
        activity.get()?.displayDailyWordsWidgetModal()
    }

    override fun presentWordsListReviewButtonTooltip() {
        activity.get()?.displayWordsListReviewButtonTooltip()
    }

    /**
     * Closing goes through the screen's own close method; like every other method here, it is a
     * no-op if the screen has already been collected.
     */
    override fun close() {
        activity.get()?.close()
    }


}
