/*
 * Passes each presentation request from the recent module to the screen it holds, calling the
 * screen's matching display, close or loader method. The screen is reached through a weak
 * reference, and every method does nothing once it has been collected.
 */
package com.alralia.alralia.modules.recent.presenter

import com.alralia.alralia.modules.recent.activity.RecentActivityInput
import com.alralia.alralia.modules.recent.model.RecentActivityItem
import com.alralia.alralia.modules.tips.model.TipsSource
import java.lang.ref.WeakReference

/**
 * The weak reference keeps the presenter from holding the activity in memory after the screen is
 * gone.
 */
class RecentPresenter(private val activity: WeakReference<RecentActivityInput>) : RecentPresenterInput {
    override fun close() {
        activity.get()?.close()
    }

    override fun presentRecentItems(items: List<RecentActivityItem>) {
        activity.get()?.displayRecentItems(items)
    }

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun presentWinbackOffer() {
        activity.get()?.displayWinbackOffer()
    }

    override fun presentEpisodeInfo(episodeId: Int) {
        activity.get()?.displayEpisodeInfo(episodeId)
    }

    override fun presentTip(tipId: Int, tipsSource: TipsSource) {
        activity.get()?.displayTip(tipId, tipsSource)
    }

    override fun presentPronunciation(packId: Int) {
        activity.get()?.displayPronunciation(packId)
    }

    /**
     * Forwarded like the other calls, so the loader stays up if the screen has already been
     * released.
     */
    override fun hideLoader() {
        activity.get()?.hideLoader()
    }
}
