/*
 * Screen operations that the activity implements, each forwarding to its router or updating its
 * own views.
 */
package com.alralia.alralia.modules.watchlist.activity

import com.alralia.alralia.modules.watch.model.WatchPackItem

interface WatchListActivityInput {
    fun close()

    fun displayPaywall()
    fun displayWinbackOffer()
    fun displayLockedGiftContentHint()

    fun displayLoaderState(visible: Boolean)
    fun displayVideoList(watchPackItem: WatchPackItem)

    fun displayTipsActivity(tipId: Int)
}
