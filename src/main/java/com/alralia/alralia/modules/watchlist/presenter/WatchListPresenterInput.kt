/*
 * Screen-update operations for the watch list: closing it, the loader, the paywall, the winback
 * offer, the locked gift hint, the video list and tips.
 */
package com.alralia.alralia.modules.watchlist.presenter

import com.alralia.alralia.modules.watch.model.WatchPackItem

interface WatchListPresenterInput {

    fun close()
    fun presentPaywall()
    fun presentWinbackOffer()
    fun presentLoaderState(visible: Boolean)
    fun presentLockedGiftContentHint()
    fun presentVideoList(watchPackItem: WatchPackItem)
    fun presentTipsActivity(tipId: Int)

}
