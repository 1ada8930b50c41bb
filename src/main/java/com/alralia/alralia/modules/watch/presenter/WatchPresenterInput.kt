/*
 * Lists what the watch module can ask its view to show: the loader state, the pack and
 * recommended-video lists, and destinations such as the paywall, inbox, favorites or profile. Each
 * destination is identified by an id or a model object where one is needed.
 */
package com.alralia.alralia.modules.watch.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface WatchPresenterInput {

    fun presentPaywall()
    fun presentLoaderState(visible: Boolean)
    fun presentWatchList(watchPackItems: List<WatchPackItem>, recommendedWatchVideos: List<RecommendedWatchVideo>)
    fun presentWatchVideo(tipId: Int)
    fun presentWatchPack(watchPackId: Int)
    fun presentYoutubeVideo(youtubeVideo: YoutubeVideo)
    fun presentYoutubePack()
    fun presentRecent()
    fun presentInbox()
    fun presentAchievement(achievement: AchievementItem)
    fun presentLockedGiftContentHint()
    fun presentStreakDayCompleted(streakProgress: StreakProgress)
    fun presentFavoritesList()
    fun presentProfile()

}
