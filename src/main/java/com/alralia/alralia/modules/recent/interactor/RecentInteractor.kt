/*
 * Loads and routes the items of the recent-activity screen. On initialize it fetches recent data
 * on the IO dispatcher, flattens it into display items, passes them to the presenter on the main
 * thread, and then hides the loader. A tapped item opens a tip, an episode or a pronunciation
 * screen according to its kind. If the item is not available, the tap shows a paywall or a winback
 * offer based on the current paywall info. Only the latest load job is kept, so each new load
 * cancels the one before it.
 */
package com.alralia.alralia.modules.recent.interactor

import com.alralia.alralia.R
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.modules.recent.model.RecentActivityItem
import com.alralia.alralia.modules.recent.model.RecentActivityKind
import com.alralia.alralia.modules.recent.model.RecentPeriodKind
import com.alralia.alralia.modules.recent.networking.RecentNetworkingInput
import com.alralia.alralia.modules.recent.presenter.RecentPresenterInput
import com.alralia.alralia.modules.tips.model.TipsSource
import com.alralia.alralia.networking.model.recent.RecentData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.paywall.PaywallServiceInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements the interactor contract and delegates its coroutine scope to MainScope, so launched
 * jobs run on the main dispatcher unless another context is given.
 */
class RecentInteractor(
    private val presenter: RecentPresenterInput,
    private val recentNetworking: RecentNetworkingInput,
    @Suppress("UNUSED_PARAMETER")
    private val localStorage: LocalStorageInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val paywallService: PaywallServiceInput,
) : RecentInteractorInput, CoroutineScope by MainScope() {

    /**
     * Holds the latest load so that a repeated initialize can cancel it before starting another.
     * It stays null until the first call.
     */
    private var initializationJob: Job? = null

    override fun initialize() {
        mixpanelAnalytics.RECENT_VIEW()

        // Cancelling first stops an older fetch from presenting its items after a newer load has
        // started.
        initializationJob?.cancel()
        initializationJob = launch(Dispatchers.IO) {
            val recentData = recentNetworking.fetchRecentData()
            if (recentData != null) {
                val items = getRecentActivityItems(recentData)
                withContext(Dispatchers.Main) {
                    presenter.presentRecentItems(items)
                }
            }
            // This runs whether or not data arrived, so a null fetch result still clears the
            // loader without presenting any items.
            withContext(Dispatchers.Main) {
                presenter.hideLoader()
            }
        }
    }

    override fun requestRecentItem(item: RecentActivityItem) {
        // Available items open content by their kind. Kinds not listed fall to the empty branch
        // and do nothing.
        if (item.available) {
            when (item.kind) {
                RecentActivityKind.TIP -> openTip(item, TipsSource.TIP)
                RecentActivityKind.WATCH_VIDEO -> openTip(item, TipsSource.WATCH_VIDEO)
                RecentActivityKind.JOURNEY_VIDEO -> openTip(item, TipsSource.JOURNEY_VIDEO)
                RecentActivityKind.INBOX_VIDEO -> openTip(item, TipsSource.INBOX_VIDEO)
                RecentActivityKind.EPISODE -> openEpisodeInfo(item)
                RecentActivityKind.SPEAK_PRONUNCIATION_PACK,
                RecentActivityKind.JOURNEY_PRONUNCIATION_PACK,
                -> openPronunciation(item)
                else -> {}
            }
        } else {
            // A locked item shows a purchase screen only when paywall info exists and its type is
            // not NONE. Otherwise the tap is ignored.
            val paywallType = paywallService.currentPaywallInfo?.paywallType
            if (paywallType != null && paywallType != PaywallType.NONE) {
                if (paywallType == PaywallType.WINBACK_OFFER) {
                    presenter.presentWinbackOffer()
                } else {
                    presenter.presentPaywall()
                }
            }
        }
    }

    private fun openPronunciation(item: RecentActivityItem) {
        presenter.presentPronunciation(item.id)
    }

    private fun openTip(item: RecentActivityItem, source: TipsSource) {
        presenter.presentTip(item.id, source)
    }

    private fun openEpisodeInfo(item: RecentActivityItem) {
        presenter.presentEpisodeInfo(item.id)
    }

    /**
     * Builds one flat list in which each period adds a date header item followed by its entries.
     * For example, two periods with three entries and one entry give six items.
     */
    private fun getRecentActivityItems(recentData: RecentData): List<RecentActivityItem> {
        val recentActivityItems = mutableListOf<RecentActivityItem>()

        recentData.data.forEach { recentPeriod ->
            val periodKind = RecentPeriodKind.fromDbName(recentPeriod.type)
            recentActivityItems.add(
                RecentActivityItem(
                    isDateItem = true,
                    dateGroup = periodKind,
                ),
            )

            recentPeriod.data.forEach { recentItem ->
                val recentActionItem = RecentActivityItem(
                    id = recentItem.itemId,
                    kind = RecentActivityKind.fromDbName(recentItem.kindOfRecent),
                    available = recentItem.available,
                )

                // Tip, watch, inbox and episode items take their header text from the server,
                // while journey and speak kinds use a fixed string resource instead. Any other
                // kind keeps only its id, kind and availability.
                when (recentActionItem.kind) {
                    RecentActivityKind.TIP,
                    RecentActivityKind.WATCH_VIDEO,
                    RecentActivityKind.INBOX_VIDEO,
                    RecentActivityKind.EPISODE,
                    -> {
                        recentActionItem.name = recentItem.title
                        recentActionItem.header = recentItem.secondaryTitle
                        recentActionItem.imageUrl = recentItem.cover
                    }
                    RecentActivityKind.JOURNEY_VIDEO -> {
                        recentActionItem.name = recentItem.title
                        recentActionItem.headerResId = R.string.screen_recent_rubric_journey_label
                        recentActionItem.imageUrl = recentItem.cover
                    }
                    RecentActivityKind.SPEAK_PRONUNCIATION_PACK -> {
                        recentActionItem.name = recentItem.title
                        recentActionItem.headerResId = R.string.screen_recent_rubric_speak_label
                        recentActionItem.imageUrl = recentItem.cover
                    }
                    RecentActivityKind.JOURNEY_PRONUNCIATION_PACK -> {
                        recentActionItem.name = recentItem.title
                        recentActionItem.headerResId = R.string.screen_recent_rubric_journey_label
                        recentActionItem.imageUrl = recentItem.cover
                    }
                    else -> {}
                }

                recentActivityItems.add(recentActionItem)
            }
        }

        return recentActivityItems
    }

    /**
     * Forwards the close request to the presenter.
     */
    override fun close() {
        presenter.close()
    }
}
