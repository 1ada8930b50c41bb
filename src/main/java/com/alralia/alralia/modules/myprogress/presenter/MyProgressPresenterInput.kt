/*
 * Defines the calls from the progress screen's logic to its presenter, with one method per piece
 * of screen state or navigation. Each method takes values that are already prepared. The shown
 * presenter forwards each call to the view without transforming it, so any data shaping must
 * happen before these calls.
 */
package com.alralia.alralia.modules.myprogress.presenter

import android.os.Parcelable
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.progress.WordStatisticData
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreakProgress

interface MyProgressPresenterInput {
    fun presentLoaderState(visible: Boolean)
    fun presentSettings()
    fun presentLoginButtons(isAnonymousUser: Boolean)
    /**
     * The challenge days and progress are passed separately from the streaks list, so callers must
     * supply the challenge state alongside it.
     */
    fun presentUserStreak(streaksCount: Int, freezeCount: Int, streaks: List<StreakData>, challengeStreaksDays: List<Int>, challengeStreaksProgress: Int)
    fun presentActivityTime(time: Int)
    fun presentUniqueWordsSpoken(wordStatisticData: WordStatisticData)
    fun presentWordsSpoken(wordsCount: Int)
    fun presentLoscarAwards(loscarAwardsItems: List<AchievementItem>)
    fun presentCourse(courseId: Int)
    fun presentAchievementsList(achievements: List<Parcelable>)
    fun presentLordOfTime(lordOfTimeItems: List<AchievementItem>)
    fun presentPronunciationGuru(pronunciationGuruItems: List<AchievementItem>)
    fun presentSpeakingMaster(speakingMasterItems: List<AchievementItem>)
    fun presentStreakPower(streakPowerItems: List<AchievementItem>)
    /**
     * The caller decides isNew, and the shown presenter passes it through without computing it.
     */
    fun presentAchievement(item: AchievementItem, isNew: Boolean)
    fun presentScrollToStreak()
    fun presentShareStreak(currentStreakCount: Int)
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
    fun presentUserStreakIconButtonShow(iconResId: Int)
    fun presentUserStreakIconButtonHide()
    fun presentIconChangeModal(lastAvailableIconNumber: Int)
    fun presentFavoritesButton(favoritesCount: Int)
    fun presentFavoritesList()
    fun presentClose()
}
