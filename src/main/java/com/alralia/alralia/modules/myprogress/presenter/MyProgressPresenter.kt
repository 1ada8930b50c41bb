package com.alralia.alralia.modules.myprogress.presenter

import android.os.Parcelable
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivityInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.progress.WordStatisticData
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

/**
 * Holds the view weakly so that the presenter does not keep a closed screen in memory. Once the
 * view is collected, every method becomes a no-op.
 */
class MyProgressPresenter(private val fragment: WeakReference<MyProgressActivityInput>) :
    MyProgressPresenterInput {

    override fun presentLoaderState(visible: Boolean) {
        // If the view is gone, the call is dropped and is not queued for later.
        fragment.get()?.displayLoaderState(visible)
    }

    override fun presentSettings() {
        fragment.get()?.displaySettings()
    }

    override fun presentLoginButtons(isAnonymousUser: Boolean) {
        fragment.get()?.displayLoginButtons(isAnonymousUser)
    }

    /**
     * Arguments are passed through unchanged. No check or sorting of streaks or challenge days is
     * done here.
     */
    override fun presentUserStreak(streaksCount: Int, freezeCount: Int, streaks: List<StreakData>, challengeStreaksDays: List<Int>, challengeStreaksProgress: Int) {
        fragment.get()?.displayUserStreak(streaksCount, freezeCount, streaks, challengeStreaksDays, challengeStreaksProgress)
    }

    override fun presentActivityTime(time: Int) {
        fragment.get()?.displayActivityTime(time)
    }

    override fun presentUniqueWordsSpoken(wordStatisticData: WordStatisticData) {
        fragment.get()?.displayUniqueWordsSpoken(wordStatisticData)
    }

    override fun presentWordsSpoken(wordsCount: Int) {
        fragment.get()?.displayWordsSpoken(wordsCount)
    }

    override fun presentLoscarAwards(loscarAwardsItems: List<AchievementItem>) {
        fragment.get()?.displayLoscarAwards(loscarAwardsItems)
    }

    override fun presentCourse(courseId: Int) {
        fragment.get()?.displayCourse(courseId)
    }

    /**
     * The list is forwarded as given. Its element types depend on what the caller built.
     */
    override fun presentAchievementsList(achievements: List<Parcelable>) {
        fragment.get()?.displayAchievementsList(achievements)
    }

    override fun presentLordOfTime(lordOfTimeItems: List<AchievementItem>) {
        fragment.get()?.displayLordOfTime(lordOfTimeItems)
    }

    override fun presentPronunciationGuru(pronunciationGuruItems: List<AchievementItem>) {
        fragment.get()?.displayPronunciationGuru(pronunciationGuruItems)
    }

    override fun presentSpeakingMaster(speakingMasterItems: List<AchievementItem>) {
        fragment.get()?.displaySpeakingMaster(speakingMasterItems)
    }

    override fun presentStreakPower(streakPowerItems: List<AchievementItem>) {
        fragment.get()?.displayStreakPower(streakPowerItems)
    }

    /**
     * isNew is forwarded as is. This class keeps no record of which achievements were already
     * shown.
     */
    override fun presentAchievement(item: AchievementItem, isNew: Boolean) {
        fragment.get()?.displayAchievement(item, isNew)
    }

    override fun presentScrollToStreak() {
        fragment.get()?.displayScrollToStreak()
    }

    override fun presentShareStreak(currentStreakCount: Int) {
        fragment.get()?.displayShareStreak(currentStreakCount)
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.displayStreakDayCompleted(streakProgress)
    }

    /**
     * Show and hide are separate calls, so the view keeps whichever state was set last.
     */
    override fun presentUserStreakIconButtonShow(iconResId: Int) {
        fragment.get()?.displayUserStreakIconButtonShow(iconResId)
    }

    override fun presentUserStreakIconButtonHide() {
        fragment.get()?.displayUserStreakIconButtonHide()
    }

    override fun presentIconChangeModal(lastAvailableIconNumber: Int) {
        fragment.get()?.displayIconChangeModal(lastAvailableIconNumber)
    }

    override fun presentFavoritesButton(favoritesCount: Int) {
        fragment.get()?.displayFavoritesButton(favoritesCount)
    }

    override fun presentFavoritesList() {
        fragment.get()?.displayFavoritesList()
    }

    override fun presentClose() {
        fragment.get()?.displayClose()
    }
}
