/*
 * Declares every call the words screen's logic can make to turn its results into view updates,
 * from counts and buttons to modals, navigation targets and tooltips. WordsPresenter forwards each
 * call to a same-named display method on the view. A method added here therefore needs a matching
 * display method on the view and an override in the presenter. The last three are suspend
 * functions and may only be invoked from a coroutine or another suspend function.
 */
package com.alralia.alralia.modules.words.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.words.model.WordsCategoryItem
import com.alralia.alralia.modules.words.model.WordsCountItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface WordsPresenterInput {
    fun presentLoaderState(visible: Boolean)
    fun presentProfile()
    fun presentAchievement(achievement: AchievementItem, isNew: Boolean)
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
    fun presentFavoritesButton(favoritesCount: Int)
    fun presentFavoritesList()
    fun presentAchievements(achievements: List<AchievementItem>)
    fun presentLearnedCount(totalCompleted: Int, totalTodayCompleted: Int)
    fun presentInProgressCount(totalInProgress: Int, totalTodayInProgress: Int)
    /**
     * currentDifficulty is an Int here, while the list and practice methods take difficulty as a
     * String, so the two forms are not interchangeable at call sites.
     */
    fun presentDifficulty(currentDifficulty: Int, count: Int)
    fun presentWordsCount(wordsCount: Int)
    /**
     * practiceAvailable and expiresInMillis arrive together, so both values for the start button
     * are delivered in a single call.
     */
    fun presentStartButton(practiceAvailable: Boolean, expiresInMillis: Long)
    fun presentWordsCountModal(wordsCountItems: List<WordsCountItem>)
    fun presentPaywall()
    fun presentDifficultySelector(items: List<WordsDifficultyItem>)
    fun presentWordsCategories(categories: List<WordsCategoryItem>)
    fun presentWordsList(
        practiceKind: WordsPracticeKind,
        packId: Int,
        packTitle: String,
        packCover: String,
        difficulty: String,
        wordsCount: Int
    )
    fun presentWordsToLearn(useWordFromWidget: Boolean)
    fun presentWordsPractice(
        practiceKind: WordsPracticeKind,
        selectedWords: List<Int>,
        difficulty: String,
        wordsCount: Int
    )
    fun presentFiveStarRateModal()
    fun presentFirstWordsFeedbackModal()
    fun presentVocabularyTestInvitation(visible: Boolean)
    fun presentVocabularyTest(startPracticeAfter: Boolean, deletePrevious: Boolean)
    fun presentDailyWordsWidgetModal()
    fun presentWordsAddedNotification()
    suspend fun presentStartButtonTooltip()
    suspend fun presentInProgressTooltips()
    suspend fun presentLearnedTooltip()
}
