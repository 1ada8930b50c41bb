/*
 * Declares the calls a words list view makes into its interactor: setup, widget and feedback
 * modals, audio playback, sorting, starting practice and sending the rating.
 */
package com.alralia.alralia.modules.wordslist.interactor

import com.alralia.alralia.modules.sortkindselector.model.SortKind

interface WordsListInteractorInput {

    fun initialize()
    fun setCanShowWidgetPicker(canShowWidgetPicker: Boolean)
    fun showFeedback()
    fun trackDailyWordsWidgetModalResult(result: Boolean)
    fun close()
    fun requestPlay(position: Int)
    fun requestStop()
    fun requestAudioFinished()
    fun requestSortModal()
    fun requestSort(sortKind: SortKind)
    fun requestWordsPractice()
    fun requestFeedback(packId: Int?, words: List<Int>?)
    fun sendFiveStarRateResult(result: Int)
}
