/*
 * Drives the watch tab: on resume it logs an analytics event, reloads the watch packs and checks
 * achievements, with each network call on the IO dispatcher and each presenter call on the main
 * dispatcher. Loading turns raw pack data into WatchPackItem lists, routes recommended cover
 * videos through the caching proxy, inserts a YouTube tip pack and hands everything to the
 * presenter. The request methods run synchronously and forward to one presenter call each, some
 * after an availability check or an analytics event. All coroutines run in a MainScope that the
 * instance owns.
 */
package com.alralia.alralia.modules.watch.interactor

import com.danikula.videocache.HttpProxyCacheServer
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.modules.watch.model.WatchPackItemType
import com.alralia.alralia.modules.watch.model.WatchPackItemVideo
import com.alralia.alralia.modules.watch.networking.WatchNetworkingInput
import com.alralia.alralia.modules.watch.presenter.WatchPresenterInput
import com.alralia.alralia.networking.model.watchpacks.RecommendedWatchVideo
import com.alralia.alralia.networking.model.youtubevideo.YoutubeVideo
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WatchInteractor(
    val presenter: WatchPresenterInput,
    private val localStorage: LocalStorageInput,
    private val proxy: HttpProxyCacheServer,
    private val watchNetworking: WatchNetworkingInput,
    val mixpanelAnalytics: MixpanelAnalyticsInput
) : WatchInteractorInput, CoroutineScope by MainScope() {

    /**
     * Set only after a successful fetch, and from then on reloads run without showing the loader.
     */
    private var isInitialized: Boolean = false
    /**
     * Holds the running load, so initialize can cancel it before starting another and only the
     * newest load is kept.
     */
    private var initializationJob: Job? = null

    /**
     * Runs on every resume, so packs and achievements are fetched again each time the tab comes
     * back.
     */
    override fun onResume() {
        mixpanelAnalytics.WATCH_TAB_OPENED()
        initialize()
        checkNewAchievements()
    }

    private fun checkNewAchievements() {
        launch(Dispatchers.IO) {
            // A null response ends the check quietly and shows nothing.
            val achievementsProgress = watchNetworking.getAchievementsProgress() ?: return@launch

            val completedAchievements = achievementsProgress.completed.map {
                AchievementItem(it)
            }

            // The presenter drives the UI, so its calls are moved back to the main dispatcher.
            withContext(Dispatchers.Main) {
                achievementsProgress.currentStreak?.let {
                    presenter.presentStreakDayCompleted(it)
                }
                // Nothing here marks an achievement as shown, so any that the response still lists
                // are presented and logged again on the next resume.
                completedAchievements.forEach {
                    presenter.presentAchievement(it)
                    mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source.EPISODE_INFO, it.kind, it.level)
                }
            }
        }
    }

    override fun initialize() {
        if (!isInitialized) {
            presenter.presentLoaderState(true)
        }
        // Cancelling before the launch keeps an older request from staying current next to the new
        // one.
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            // On null, only the loader is hidden and isInitialized keeps its value, so a call
            // before any success shows the loader again.
            val watchPacksData = watchNetworking.getWatchPacks() ?: run {
                withContext(Dispatchers.Main) {
                    presenter.presentLoaderState(false)
                }
                return@launch
            }
            // Set before the list is built, so a call that arrives while this load is still
            // mapping skips the loader.
            isInitialized = true

            val watchPackItems = mutableListOf<WatchPackItem>()
            watchPacksData.watchPacks.forEach { watchPackData ->
                val coverShape = WatchPackItem.parseItemCoverShape(watchPackData.coverShape)
                val type = WatchPackItem.parseItemType(watchPackData.meta.toString())
                // COMPLETED marks a video as both completed and viewed, VIEWED marks it as viewed
                // only, and any other status leaves both false; a missing cover becomes an empty
                // string, and the duration is rounded before formatting, so 89.6 becomes 90
                // seconds.
                val itemsList = watchPackData.items.map { watchPackDataItem ->
                    WatchPackItemVideo(
                        watchPackDataItem.id,
                        watchPackData.id,
                        watchPackDataItem.name,
                        watchPackDataItem.coverImage ?: "",
                        coverShape,
                        UIHelper.formatSecondsTo_mm_ss(watchPackDataItem.duration.roundToInt()),
                        watchPackDataItem.status == "COMPLETED",
                        watchPackDataItem.status == "VIEWED" || watchPackDataItem.status == "COMPLETED",
                        watchPackDataItem.available,
                        type = type
                    )
                }
                // Packs are added in the order the server sends them.
                watchPackItems.add(
                    WatchPackItem(
                        id = watchPackData.id,
                        name = watchPackData.title,
                        coverShape = coverShape,
                        isWholeCollection = watchPackData.isWholeCollection,
                        videos = itemsList,
                        completedCount = watchPackData.completedCount,
                        totalCount = watchPackData.totalCount,
                        type = type
                    )
                )
            }

            // Only non-empty cover video URLs are swapped for the proxy URL, in place, so the
            // presenter gets the changed objects.
            watchPacksData.recommendedVideos.forEach {
                if (!it.coverVideo.isNullOrEmpty()) {
                    it.coverVideo = proxy.getProxyUrl(it.coverVideo)
                }
            }

            // Only the first YouTube video becomes a tip pack, which carries the total from
            // youtubeVideosCount. With two or more packs it goes second, so [A,B,C] becomes
            // [A,tip,B,C]; with zero or one pack it is appended, so [A] becomes [A,tip].
            watchPacksData.youtubeVideos.firstOrNull()?.also {
                val youtubeTipPack = WatchPackItem(it, watchPacksData.youtubeVideosCount)
                if (watchPackItems.size > 1) {
                    watchPackItems.add(1, youtubeTipPack)
                } else {
                    watchPackItems.add(youtubeTipPack)
                }
            }

            // The loader is hidden only after the list has been presented.
            withContext(Dispatchers.Main) {
                presenter.presentWatchList(watchPackItems, watchPacksData.recommendedVideos)
                presenter.presentLoaderState(false)
            }
        }
    }

    override fun requestInbox() {
        presenter.presentInbox()
    }

    /**
     * A recommended video that is not available opens the paywall instead of the player.
     */
    override fun requestRecommendedVideo(video: RecommendedWatchVideo) {
        if (video.available) {
            presenter.presentWatchVideo(video.id)
        } else {
            presenter.presentPaywall()
        }
    }

    override fun requestFavoritesList() {
        presenter.presentFavoritesList()
    }

    override fun requestProfile() {
        presenter.presentProfile()
    }

    /**
     * Available videos play by tipId, locked gift videos show a hint instead of the paywall, and
     * every other locked video opens the paywall.
     */
    override fun requestWatchVideo(watchPackItemVideo: WatchPackItemVideo) {
        if (watchPackItemVideo.isAvailable) {
            presenter.presentWatchVideo(watchPackItemVideo.tipId)
        } else if (watchPackItemVideo.type == WatchPackItemType.GIFTS) {
            presenter.presentLockedGiftContentHint()
        } else {
            presenter.presentPaywall()
        }
    }

    /**
     * The name is used only for the analytics event, and the presenter gets only the id.
     */
    override fun requestWatchPack(watchPackId: Int, watchPackName: String) {
        mixpanelAnalytics.WATCH_PACK_OPENED(watchPackName)
        presenter.presentWatchPack(watchPackId)
    }

    override fun requestYoutubeVideo(youtubeVideo: YoutubeVideo) {
        presenter.presentYoutubeVideo(youtubeVideo)
    }

    override fun requestYoutubePack() {
        presenter.presentYoutubePack()
    }

    override fun requestRecent() {
        presenter.presentRecent()
    }
}
