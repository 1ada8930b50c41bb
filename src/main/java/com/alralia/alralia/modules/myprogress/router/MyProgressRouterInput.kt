/*
 * Declares the navigation actions the progress screen can request, which MyProgressRouter
 * implements by opening a screen, showing the icon picker or closing the current activity.
 */
package com.alralia.alralia.modules.myprogress.router

import android.os.Parcelable
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress

interface MyProgressRouterInput {
    fun openFavoritesList()
    fun close()
    fun openSettings()
    fun openCourse(id: Int)
    fun openAchievementsList(achievementsList: List<Parcelable>)
    fun openAchievement(item: AchievementItem, isNew: Boolean)
    fun openStreakDayCompleted(streakProgress: StreakProgress)
    fun openShareStreak(streakCount: Int)
    fun openIconChangeModal(lastAvailableIconNumber: Int)
}
