/*
 * Forwards each presentation request unchanged to the matching display method of the watch
 * fragment. The fragment is held through a weak reference, so every call first resolves it and
 * quietly does nothing once it has been garbage-collected. This keeps the presenter from holding a
 * destroyed view alive, but callers get no signal when a request is dropped.
 */
package com.alralia.alralia.modules.watch.presenter

import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.watch.fragment.WatchFragmentInput
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import java.lang.ref.WeakReference

class WatchPresenter(
    private val fragment: WeakReference<WatchFragmentInput>
) : WatchPresenterInput {

    override fun presentPaywall() {
        fragment.get()?.displayPaywall()
    }

    override fun presentLoaderState(visible: Boolean) {
        fragment.get()?.displayLoaderState(visible)
    }

    /**
     * Both lists are handed over as given, so their order and any empty case are left to the
     * fragment.
     */
    override fun presentWatchList(watchPackItems: List<WatchPackItem>, recommendedWatchVideos: List<RecommendedWatchVideo>) {
        fragment.get()?.displayWatchList(watchPackItems, recommendedWatchVideos)
    }

    override fun presentWatchVideo(tipId: Int) {
        fragment.get()?.displayWatchVideo(tipId)
    }

    override fun presentWatchPack(watchPackId: Int) {
        fragment.get()?.displayWatchPack(watchPackId)
    }

    /**
     * The whole YoutubeVideo object is passed on, unlike the id-only calls above, so the view
     * receives every field it carries.
     */
    override fun presentYoutubeVideo(youtubeVideo: YoutubeVideo) {
        fragment.get()?.displayYoutubeVideo(youtubeVideo)
    }

    override fun presentYoutubePack() {
        fragment.get()?.displayYoutubePack()
    }

    override fun presentRecent() {
        fragment.get()?.displayRecent()
    }

    override fun presentInbox() {
        fragment.get()?.displayInbox()
    }

    override fun presentAchievement(achievement: AchievementItem) {
        fragment.get()?.displayAchievement(achievement)
    }

    override fun presentLockedGiftContentHint() {
        fragment.get()?.displayLockedGiftContentHint()
    }

    override fun presentStreakDayCompleted(streakProgress: StreakProgress) {
        fragment.get()?.displayStreakDayCompleted(streakProgress)
    }

    override fun presentFavoritesList() {
        fragment.get()?.displayFavoritesList()
    }

    override fun presentProfile() {
        fragment.get()?.displayProfile()
    }

}
