/*
 * Declares the display operations a words screen exposes, so that other layers can drive it
 * without touching its views. Each method asks the screen to show a state, a count, a modal or a
 * navigation target. The three tooltip methods are suspend functions, and their caller resumes
 * only once they return.
 */
package com.alralia.alralia.modules.words.fragment

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.words.model.WordsCategoryItem
import com.alralia.alralia.modules.words.model.WordsCountItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface WordsFragmentInput {
    /**
     * These three suspend, so they can only be called from a coroutine or from another suspend
     * function.
     */
    suspend fun displayStartButtonTooltip()
    suspend fun displayInProgressTooltips()
    suspend fun displayLearnedTooltip()
    fun displayWordsCount(wordsCount: Int)
    fun displayWordsToLearn(useWordFromWidget: Boolean)
    fun displayWordsPractice(practiceKind: WordsPracticeKind, selectedWords: List<Int>, difficulty: String, wordsCount: Int)
    fun displayInProgressCount(totalInProgress: Int, totalTodayInProgress: Int)
    fun displayLearnedCount(totalCompleted: Int, totalTodayCompleted: Int)
    fun displayDifficulty(currentDifficulty: Int, count: Int)
    /**
     * Takes a list of WordsCountItem, the type that WordsCountModal.newInstance accepts and that
     * the modal later returns one of.
     */
    fun displayWordsCountModal(wordsCountItems: List<WordsCountItem>)
    fun displayStreakDayCompleted(streakProgress: StreakProgress)
    fun displayLoaderState(visible: Boolean)
    fun displayDifficultySelector(items: List<WordsDifficultyItem>)
    fun displayProfile()
    fun displayPaywall()
    fun displayFavoritesButton(favoritesCount: Int)
    fun displayFavoritesList()
    /**
     * Unlike displayWordsPractice, this takes a pack's id, title and cover rather than a list of
     * selected words.
     */
    fun displayWordsList(practiceKind: WordsPracticeKind, packId: Int, packTitle: String, packCover: String, difficulty: String, wordsCount: Int)
    fun displayWordsCategories(categories: List<WordsCategoryItem>)
    fun displayAchievements(achievements: List<AchievementItem>)
    fun displayAchievement(achievement: AchievementItem, isNew: Boolean)
    fun displayDailyWordsWidgetModal()
    fun displayVocabularyTest(startPracticeAfter: Boolean, deletePrevious: Boolean)
    fun displayVocabularyTestInvitation(visible: Boolean)
    fun displayWordsAddedNotification()
    fun displayFirstWordsFeedbackModal()
    fun displayFiveStarRateModal()
    fun displayStartButton(practiceAvailable: Boolean, expiresInMillis: Long)
}
