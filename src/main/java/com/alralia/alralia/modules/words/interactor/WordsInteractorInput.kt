/*
 * Declares the requests and events a words screen forwards to its logic layer. Methods named
 * request ask for data or for a screen to be shown. The rest report user choices, timer ends,
 * rating results and lifecycle events such as onResume.
 */
package com.alralia.alralia.modules.words.interactor

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.words.model.WordsCategoryPackItem
import com.alralia.alralia.modules.words.model.WordsCountItem

interface WordsInteractorInput {
    fun requestWordsToLearn()
    fun requestAlreadyLearnedWordsPractice()
    fun requestInProgressWordsList()
    fun requestLearnedWordsList()
    fun requestWordsCountModal()
    /**
     * Takes a WordsCountItem, the type that WordsCountModal returns in its fragment result.
     */
    fun requestWordsCount(selectedWordsCount: WordsCountItem)
    fun requestDifficultySelector()
    fun requestDifficulty(selectedId: Int)
    fun requestProfile()
    fun requestFavoritesList()
    fun requestSelectedWordsPractice(selectedWords: List<Int>, launchedFromWidget: Boolean)
    fun requestWordsPack(packItem: WordsCategoryPackItem)
    fun openAchievement(item: AchievementItem)

    fun wordsTimerFinished()
    fun trackDailyWordsWidgetModalResult(result: Boolean)
    fun sendFiveStarRateResult(result: Int)
    fun sendFiveStarRateSkip()
    fun requestVocabularyTest(startPracticeAfter: Boolean)
    fun requestWordsToLearnAfterTest()
    fun closeVocabularyTestInvitation()
    fun showFeedback()
    fun onResume()
    fun setCanShowWidgetPicker(canShowWidgetPicker: Boolean)
    /**
     * The words parameter is nullable, so a caller may request feedback without giving a word
     * list.
     */
    fun requestFeedback(words: List<Int>?)
}
