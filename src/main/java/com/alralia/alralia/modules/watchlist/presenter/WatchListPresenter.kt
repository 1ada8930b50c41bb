/*
 * Forwards each presentation call to the watch list screen, passing its arguments through
 * unchanged. The screen is held through a weak reference. Once the screen has been collected,
 * every call does nothing, and the presenter never keeps the screen alive.
 */
package com.alralia.alralia.modules.watchlist.presenter

import com.alralia.alralia.modules.watch.model.WatchPackItem
import com.alralia.alralia.modules.watchlist.activity.WatchListActivityInput

import java.lang.ref.WeakReference

class WatchListPresenter(private val activity: WeakReference<WatchListActivityInput>): WatchListPresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentPaywall() {
        activity.get()?.displayPaywall()
    }

    override fun presentWinbackOffer() {
        activity.get()?.displayWinbackOffer()
    }

    /**
     * The flag goes straight through, so the screen alone decides how to show or hide the loader.
     */
    override fun presentLoaderState(visible: Boolean) {
        activity.get()?.displayLoaderState(visible)
    }

    override fun presentLockedGiftContentHint() {
        activity.get()?.displayLockedGiftContentHint()
    }

    override fun presentVideoList(watchPackItem: WatchPackItem) {
        activity.get()?.displayVideoList(watchPackItem)
    }

    override fun presentTipsActivity(tipId: Int) {
        activity.get()?.displayTipsActivity(tipId)
    }
}
