/*
 * Declares the navigation targets reachable from the watch screen. Each method takes only the id
 * or model its destination needs and returns nothing, so callers cannot tell whether navigation
 * happened.
 */
package com.alralia.alralia.modules.watch.router

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface WatchRouterInput {

    fun openPaywall()
    fun openWatchVideo(tipId: Int)
    fun openWatchPack(watchPackId: Int)
    fun openYoutubeVideo(youtubeVideo: YoutubeVideo)
    fun openYoutubePack()
    fun openRecent()
    fun openInbox()
    fun openAchievement(achievement: AchievementItem)
    fun openLockedGiftContentHint()
    fun openStreakDayCompleted(streakProgress: StreakProgress)
    fun openFavoritesList()
    fun openProfile()

}
