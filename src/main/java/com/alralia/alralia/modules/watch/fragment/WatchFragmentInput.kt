/*
 * Declares the callbacks the watch interactor uses to drive its view. Most of them request
 * navigation to another screen. The others control the loader, fill the list or scroll it back to
 * the top.
 */
package com.alralia.alralia.modules.watch.fragment

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface WatchFragmentInput {

    /*
     *   Output
     */

    fun displayLoaderState(visible: Boolean)

    /**
     * Supplies the pack rows and the header's recommended videos in a single call, so both parts
     * of the list are updated together.
     */
    fun displayWatchList(watchPackItems: List<WatchPackItem>, recommendedWatchVideos: List<RecommendedWatchVideo>)

    fun displayWatchVideo(tipId: Int)

    fun displayWatchPack(watchPackId: Int)

    fun displayYoutubeVideo(youtubeVideo: YoutubeVideo)

    fun displayYoutubePack()

    fun displayRecent()

    fun displayInbox()

    fun displayAchievement(achievement: AchievementItem)

    fun displayLockedGiftContentHint()

    fun displayStreakDayCompleted(streakProgress: StreakProgress)

    fun scrollToTop()

    fun displayFavoritesList()

    fun displayProfile()

    fun displayPaywall()

}
