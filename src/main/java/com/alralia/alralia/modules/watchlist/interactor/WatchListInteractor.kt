/*
 * Loads one watch pack by id, converts it into a WatchPackItem holding a WatchPackItemVideo per
 * video, and hands it to the presenter; it also routes taps on videos. Loading starts on every
 * onResume and cancels any earlier load still running, so only the latest result is presented. The
 * network call runs on Dispatchers.IO inside the MainScope-backed scope, and every presenter call
 * is switched back to Main. A tapped video opens its tip when available, shows a gift hint for
 * locked gift packs, and otherwise depends on the current paywall type.
 */
package com.alralia.alralia.modules.watchlist.interactor

import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.modules.watch.model.WatchPackItemType
import com.alralia.alralia.modules.watch.model.WatchPackItemVideo
import com.alralia.alralia.modules.watchlist.networking.WatchListNetworkingInput
import com.alralia.alralia.modules.watchlist.presenter.WatchListPresenterInput
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WatchListInteractor(
    private val presenter: WatchListPresenterInput,
    private val watchListNetworking: WatchListNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val localStorage: LocalStorageInput,
    private val paywallService: PaywallServiceInput,
    private val watchPackId: Int
) : WatchListInteractorInput, CoroutineScope by MainScope() {

    /**
     * Holds the latest load so the next onResume can cancel it before it presents stale data.
     */
    private var initializationJob: Job? = null

    private fun initialize() {
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            // A null result means no pack and closes the screen.
            val watchPackInfo = watchListNetworking.getWatchPack(watchPackId)

            // A missing pack closes the screen, on Main.
            if (watchPackInfo == null) {
                withContext(Dispatchers.Main) { close() }
            } else {
                // Shape and type are parsed once for the pack and copied onto every video, so all
                // rows in a pack share one layout and lock icon.
                val coverShape =
                    WatchPackItem.parseItemCoverShape(watchPackInfo.coverShape)
                val type = WatchPackItem.parseItemType(watchPackInfo.meta.toString())
                val watchPackItem = WatchPackItem(
                    watchPackInfo.id,
                    watchPackInfo.title,
                    coverShape,
                    watchPackInfo.isWholeCollection,
                    watchPackInfo.items.map {
                        // Status "COMPLETED" sets both isCompleted and isViewed, "VIEWED" sets
                        // only isViewed, and any other value leaves both false; a null cover
                        // becomes an empty string.
                        WatchPackItemVideo(
                            tipId = it.id,
                            packId = watchPackInfo.id,
                            name = it.name,
                            coverImage = it.coverImage ?: "",
                            coverShape = coverShape,
                            duration = UIHelper.formatSecondsTo_mm_ss(
                                it.duration.roundToInt()
                            ),
                            isCompleted = it.status == "COMPLETED",
                            isViewed = (it.status == "VIEWED" || it.status == "COMPLETED"),
                            isAvailable = it.available,
                            type = type
                        )
                    },
                    watchPackInfo.completedCount,
                    watchPackInfo.totalCount,
                    type
                )

                // The list is presented before the loader is hidden; the loader is hidden only on
                // this path, since a missing pack closes the screen.
                withContext(Dispatchers.Main) {
                    presenter.presentVideoList(watchPackItem)
                    presenter.presentLoaderState(false)
                }
            }
        }
    }

    override fun close() {
        presenter.close()
    }

    /**
     * Each resume reloads the pack and replaces any load still running.
     */
    override fun onResume() {
        initialize()
    }

    /**
     * Availability is checked first, then GIFTS type, then the paywall type.
     */
    override fun requestTipsActivity(watchPackItemVideo: WatchPackItemVideo) {
        if (watchPackItemVideo.isAvailable) {
            presenter.presentTipsActivity(watchPackItemVideo.tipId)
        } else {
            if (watchPackItemVideo.type == WatchPackItemType.GIFTS) {
                presenter.presentLockedGiftContentHint()
            } else {
                // WINBACK_OFFER shows the win-back offer, NONE or no paywall info does nothing,
                // and any other type shows the paywall.
                when (paywallService.currentPaywallInfo?.paywallType) {
                    PaywallType.WINBACK_OFFER -> {
                        presenter.presentWinbackOffer()
                    }
                    PaywallType.NONE, null -> {}
                    else -> {
                        presenter.presentPaywall()
                    }
                }
            }
        }
    }
}
