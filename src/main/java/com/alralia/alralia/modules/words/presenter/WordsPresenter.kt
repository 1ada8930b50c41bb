/*
 * Forwards each presentation request from the words screen's logic to the view, one call per
 * method, without changing or checking any argument. The view is held only through a weak
 * reference. Every method first resolves it with get() and does nothing when the view has been
 * garbage-collected, and nothing reports that a call was skipped. The presenter keeps no other
 * state, so it can be called in any order, and the view gets the calls in that same order.
 */
package com.alralia.alralia.modules.words.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.words.fragment.WordsFragmentInput
import com.alralia.alralia.modules.words.model.WordsCategoryItem
import com.alralia.alralia.modules.words.model.WordsCountItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

/**
 * The weak reference keeps this presenter from holding the view alive after it is destroyed, so
 * callers must accept that display calls made after that point are dropped silently.
 */
class WordsPresenter(private val fragment: WeakReference<WordsFragmentInput>):
    WordsPresenterInput {
    override fun presentLoaderState(visible: Boolean) {
        fragment.get()?.displayLoaderState(visible)
    }

    override fun presentProfile() {
        fragment.get()?.displayProfile()
    }

    /**
     * isNew is forwarded unchanged next to the item, and the presenter does no filtering of
     * achievements.
     */
    override fun presentAchievement(achievement: AchievementItem, isNew: Boolean) {
        fragment.get()?.displayAchievement(achievement, isNew)
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.displayStreakDayCompleted(streakProgress)
    }

    override fun presentFavoritesButton(favoritesCount: Int) {
        fragment.get()?.displayFavoritesButton(favoritesCount)
    }

    override fun presentFavoritesList() {
        fragment.get()?.displayFavoritesList()
    }

    override fun presentAchievements(achievements: List<AchievementItem>) {
        fragment.get()?.displayAchievements(achievements)
    }

    /**
     * Both totals are passed in the given order, overall first and today second. Both are Int, so
     * swapping them at a call site would swap them in the view call with no compile error.
     */
    override fun presentLearnedCount(totalCompleted: Int, totalTodayCompleted: Int) {
        fragment.get()?.displayLearnedCount(totalCompleted, totalTodayCompleted)
    }

    override fun presentInProgressCount(totalInProgress: Int, totalTodayInProgress: Int) {
        fragment.get()?.displayInProgressCount(totalInProgress, totalTodayInProgress)
    }

    override fun presentDifficulty(currentDifficulty: Int, count: Int) {
        fragment.get()?.displayDifficulty(currentDifficulty, count)
    }

    override fun presentWordsCount(wordsCount: Int) {
        fragment.get()?.displayWordsCount(wordsCount)
    }

    /**
     * expiresInMillis reaches the view as a raw Long with no conversion or clamping, so a zero or
     * negative value is passed on as is.
     */
    override fun presentStartButton(practiceAvailable: Boolean, expiresInMillis: Long) {
        fragment.get()?.displayStartButton(practiceAvailable, expiresInMillis)
    }

    override fun presentWordsCountModal(wordsCountItems: List<WordsCountItem>) {
        fragment.get()?.displayWordsCountModal(wordsCountItems)
    }

    override fun presentPaywall() {
        fragment.get()?.displayPaywall()
    }

    override fun presentDifficultySelector(items: List<WordsDifficultyItem>) {
        fragment.get()?.displayDifficultySelector(items)
    }

    override fun presentWordsCategories(categories: List<WordsCategoryItem>) {
        fragment.get()?.displayWordsCategories(categories)
    }

    /**
     * All six pack fields are passed straight through in declaration order. Here difficulty is a
     * String, while presentDifficulty takes an Int.
     */
    override fun presentWordsList(
        practiceKind: WordsPracticeKind,
        packId: Int,
        packTitle: String,
        packCover: String,
        difficulty: String,
        wordsCount: Int
    ) {
        fragment.get()?.displayWordsList(
            practiceKind, packId, packTitle, packCover, difficulty, wordsCount
        )
    }

    override fun presentWordsToLearn(useWordFromWidget: Boolean) {
        fragment.get()?.displayWordsToLearn(useWordFromWidget)
    }

    /**
     * The presenter makes no copy of selectedWords before handing it to the view.
     */
    override fun presentWordsPractice(
        practiceKind: WordsPracticeKind,
        selectedWords: List<Int>,
        difficulty: String,
        wordsCount: Int
    ) {
        fragment.get()?.displayWordsPractice(practiceKind, selectedWords, difficulty, wordsCount)
    }

    override fun presentFiveStarRateModal() {
        fragment.get()?.displayFiveStarRateModal()
    }

    override fun presentFirstWordsFeedbackModal() {
        fragment.get()?.displayFirstWordsFeedbackModal()
    }

    override fun presentVocabularyTestInvitation(visible: Boolean) {
        fragment.get()?.displayVocabularyTestInvitation(visible)
    }

    override fun presentVocabularyTest(startPracticeAfter: Boolean, deletePrevious: Boolean) {
        fragment.get()?.displayVocabularyTest(startPracticeAfter, deletePrevious)
    }

    override fun presentDailyWordsWidgetModal() {
        fragment.get()?.displayDailyWordsWidgetModal()
    }

    override fun presentWordsAddedNotification() {
        fragment.get()?.displayWordsAddedNotification()
    }

    /**
     * The three tooltip methods are suspend, so they can only be called from a coroutine or
     * another suspend function.
     */
    override suspend fun presentStartButtonTooltip() {
        fragment.get()?.displayStartButtonTooltip()
    }

    override suspend fun presentInProgressTooltips() {
        fragment.get()?.displayInProgressTooltips()
    }

    override suspend fun presentLearnedTooltip() {
        fragment.get()?.displayLearnedTooltip()
    }
}
