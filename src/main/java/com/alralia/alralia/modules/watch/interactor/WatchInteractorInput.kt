/*
 * Declares what the watch screen can ask of its interactor: a resume hook, a reload of the pack
 * list, and requests that open other screens, a video or a pack, or the paywall when content is
 * locked.
 */
package com.alralia.alralia.modules.watch.interactor

import com.alralia.alralia.modules.watch.model.WatchPackItemVideo
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo

interface WatchInteractorInput {

    fun onResume()
    fun initialize()
    fun requestInbox()
    fun requestRecommendedVideo(video: RecommendedWatchVideo)
    fun requestFavoritesList()
    fun requestProfile()
    fun requestWatchVideo(watchPackItemVideo: WatchPackItemVideo)
    fun requestWatchPack(watchPackId: Int, watchPackName: String)
    fun requestYoutubeVideo(youtubeVideo: YoutubeVideo)
    fun requestYoutubePack()
    fun requestRecent()
}
