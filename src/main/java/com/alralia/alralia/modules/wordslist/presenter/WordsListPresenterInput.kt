/*
 * Declares the one-way display requests that the words list logic sends toward its screen,
 * covering list content, playback state, modal and tooltip prompts, starting practice and closing.
 * Every method returns Unit, so no result flows back through this interface.
 */
package com.alralia.alralia.modules.wordslist.presenter

import com.alralia.alralia.modules.sortkindselector.model.SortKindItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordslist.model.WordListItem

interface WordsListPresenterInput {
    fun presentLoaderState(visible : Boolean)
    fun presentWordItems(wordsPracticeKind: WordsPracticeKind, packTitle : String, packIcon : String, items : List<WordListItem>)
    fun presentShowTranslations(value: Boolean)
    fun presentItemUpdate(items: List<WordListItem>)
    fun presentPlay(text: String)
    fun presentStop()
    fun presentSortModal(sortOptions: List<SortKindItem>)
    fun presentWordsPractice(practiceKind: WordsPracticeKind, packId: Int, difficulty: String, wordsCount: Int)
    fun presentFiveStarRateModal()
    fun presentFirstWordsFeedbackModal(packId: Int)
    fun presentDailyWordsWidgetModal()
    fun presentWordsListReviewButtonTooltip()
    fun close()
}
