/*
 * Declares the display operations of the progress screen: streak, spoken-word and activity-time
 * counters, achievement lists per category, single achievement details, loader, streak icon and
 * favorites controls, login buttons, sharing, and moves to settings, favorites, a course or
 * closing.
 */
package com.alralia.alralia.modules.myprogress.activity

import android.os.Parcelable
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.progress.WordStatisticData
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreakProgress

interface MyProgressActivityInput {
    /**
     * Takes the streak and freeze counters, the streak entries and the challenge day list and
     * progress in one call.
     */
    fun displayUserStreak(
        streaksCount: Int,
        freezeCount: Int,
        streaks: List<StreakData>,
        challengeStreaksDays: List<Int>,
        challengeStreaksProgress: Int
    )

    fun displayWordsSpoken(wordsCount: Int)

    fun displayActivityTime(time: Int)

    /**
     * The list is typed as Parcelable rather than AchievementItem, so any parcelable entry can be
     * passed.
     */
    fun displayAchievementsList(achievements: List<Parcelable>)

    fun displayAchievement(item: AchievementItem, isNew: Boolean)

    fun displayLoaderState(visible: Boolean)

    /**
     * Paired with the hide call below. The show call takes the resource id of the icon to display.
     */
    fun displayUserStreakIconButtonShow(iconResId: Int)

    fun displayUserStreakIconButtonHide()

    fun displayIconChangeModal(lastAvailableIconNumber: Int)

    fun displayFavoritesButton(favoritesCount: Int)

    fun displaySettings()

    fun displayClose()

    fun displayFavoritesList()

    fun displayCourse(courseId: Int)

    fun displayUniqueWordsSpoken(wordStatisticData: WordStatisticData)

    fun displayStreakDayCompleted(streakProgress: StreakProgress)

    fun displaySpeakingMaster(speakingMasterItems: List<AchievementItem>)

    fun displayPronunciationGuru(pronunciationGuruItems: List<AchievementItem>)

    fun displayLoscarAwards(loscarAwardsItems: List<AchievementItem>)

    fun displayLordOfTime(lordOfTimeItems: List<AchievementItem>)

    fun displayStreakPower(streakPowerItems: List<AchievementItem>)

    fun displayLoginButtons(isAnonymousUser: Boolean)

    fun displayShareStreak(currentStreakCount: Int)

    fun displayScrollToStreak()
}
