/*
 * Forwards each presentation request to the screen's view by calling the matching display method
 * with the same arguments, unchanged. The view is held only through a weak reference, so each call
 * first resolves it and does nothing if the view has been garbage collected. No state is kept
 * between calls, so calls can come in any order and can repeat.
 */
package com.alralia.alralia.modules.myprogress.presenter

import android.os.Parcelable
import com.alralia.alralia.modules.myprogress.activity.MyProgressActivityInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.progress.WordStatisticData
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreakProgress
import java.lang.ref.WeakReference

/**
 * Holding the view weakly means this presenter does not keep it alive after the view is discarded.
 */
class MyProgressPresenter(private val activity: WeakReference<MyProgressActivityInput>) :
    MyProgressPresenterInput {

    override fun presentLoaderState(visible: Boolean) {
        // If get() returns null, the call is dropped silently: no loader change is shown and
        // nothing reports it.
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentSettings() {
        activity.get()?.displaySettings()
    }

    override fun presentLoginButtons(isAnonymousUser: Boolean) {
        activity.get()?.displayLoginButtons(isAnonymousUser)
    }

    /**
     * All five streak values go to the view in one call, so counts, the streak list, challenge
     * days and challenge progress arrive together.
     */
    override fun presentUserStreak(streaksCount: Int, freezeCount: Int, streaks: List<StreakData>, challengeStreaksDays: List<Int>, challengeStreaksProgress: Int) {
        activity.get()?.displayUserStreak(streaksCount, freezeCount, streaks, challengeStreaksDays, challengeStreaksProgress)
    }

    override fun presentActivityTime(time: Int) {
        activity.get()?.displayActivityTime(time)
    }

    override fun presentUniqueWordsSpoken(wordStatisticData: WordStatisticData) {
        activity.get()?.displayUniqueWordsSpoken(wordStatisticData)
    }

    override fun presentWordsSpoken(wordsCount: Int) {
        activity.get()?.displayWordsSpoken(wordsCount)
    }

    override fun presentLoscarAwards(loscarAwardsItems: List<AchievementItem>) {
        activity.get()?.displayLoscarAwards(loscarAwardsItems)
    }

    override fun presentCourse(courseId: Int) {
        activity.get()?.displayCourse(courseId)
    }

    /**
     * The list is typed only as Parcelable, so no element type is checked here; the view handles
     * each entry.
     */
    override fun presentAchievementsList(achievements: List<Parcelable>) {
        activity.get()?.displayAchievementsList(achievements)
    }

    override fun presentLordOfTime(lordOfTimeItems: List<AchievementItem>) {
        activity.get()?.displayLordOfTime(lordOfTimeItems)
    }

    override fun presentPronunciationGuru(pronunciationGuruItems: List<AchievementItem>) {
        activity.get()?.displayPronunciationGuru(pronunciationGuruItems)
    }

    override fun presentSpeakingMaster(speakingMasterItems: List<AchievementItem>) {
        activity.get()?.displaySpeakingMaster(speakingMasterItems)
    }

    override fun presentStreakPower(streakPowerItems: List<AchievementItem>) {
        activity.get()?.displayStreakPower(streakPowerItems)
    }

    /**
     * isNew is passed along untouched, and this class does not track which achievements were
     * already shown.
     */
    override fun presentAchievement(item: AchievementItem, isNew: Boolean) {
        activity.get()?.displayAchievement(item, isNew)
    }

    override fun presentScrollToStreak() {
        activity.get()?.displayScrollToStreak()
    }

    override fun presentShareStreak(currentStreakCount: Int) {
        activity.get()?.displayShareStreak(currentStreakCount)
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        activity.get()?.displayStreakDayCompleted(streakProgress)
    }

    /**
     * iconResId is forwarded as given, with no check that it names a valid resource.
     */
    override fun presentUserStreakIconButtonShow(iconResId: Int) {
        activity.get()?.displayUserStreakIconButtonShow(iconResId)
    }

    override fun presentUserStreakIconButtonHide() {
        activity.get()?.displayUserStreakIconButtonHide()
    }

    override fun presentIconChangeModal(lastAvailableIconNumber: Int) {
        activity.get()?.displayIconChangeModal(lastAvailableIconNumber)
    }

    override fun presentFavoritesButton(favoritesCount: Int) {
        activity.get()?.displayFavoritesButton(favoritesCount)
    }

    override fun presentFavoritesList() {
        activity.get()?.displayFavoritesList()
    }

    /**
     * As with every other method here, closing does nothing once the view reference has been
     * cleared.
     */
    override fun presentClose() {
        activity.get()?.displayClose()
    }
}
