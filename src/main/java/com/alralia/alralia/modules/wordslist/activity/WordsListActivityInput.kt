/*
 * The display calls the words list screen must support. They cover the list and its updates,
 * playback state, translation visibility, sorting, the loader, starting a practice, several prompt
 * modals, a tooltip and closing.
 */
package com.alralia.alralia.modules.wordslist.activity

import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.model.WordListItem

interface WordsListActivityInput {
    fun displayWordItems(wordsPracticeKind: WordsPracticeKind, packTitle: String, packIcon: String, items: List<WordListItem>)
    /**
     * Receives the whole list again rather than a single changed row.
     */
    fun displayItemUpdate(items: List<WordListItem>)
    fun displayPlay(text: String)
    fun displayStop()
    fun displayShowTranslations(value: Boolean)
    fun displaySortModal(sortOptions: List<SortKindItem>)
    fun displayLoaderState(visible: Boolean)
    fun displayWordsPractice(practiceKind: WordsPracticeKind, packId: Int, difficulty: String, wordsCount: Int)
    fun displayFirstWordsFeedbackModal(packId: Int)
    fun displayFiveStarRateModal()
    fun displayDailyWordsWidgetModal()
    fun displayWordsListReviewButtonTooltip()
    fun close()
}
